/*
 * Lets the user choose a display type from a spinner and, when Next is clicked, passes the
 * matching numeric value to the host activity.
 */
package com.solderia.kds.setup;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Spinner;

import com.solderia.kds.R;

public class SetupScreenPresFrag1 extends Fragment implements View.OnClickListener {

	
	View fragmentView;
	Button nextButtonPresPage1;
	Spinner cbDisplayMonitor;
	
	OnNextBtnPres1Listener mCallback;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			mCallback = (OnNextBtnPres1Listener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnNextBtnListener");
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		fragmentView = inflater.inflate(
				R.layout.setup_displaytypepres, container, false);
				
		cbDisplayMonitor = (Spinner) fragmentView.findViewById(R.id.displayType);
		
		nextButtonPresPage1 = (Button) fragmentView.findViewById(R.id.nextButtonPresPage1);
		nextButtonPresPage1.setOnClickListener(this);


		return fragmentView;
	}

	// This container Activity must implement this interface so our Frag can deliver messages
	public interface OnNextBtnPres1Listener {
		public void onNextBtnPres1Clicked(int displayType);
	}

	@Override
	public void onClick(View v) {
		
		// The spinner position indexes presentationTypeValue, so the spinner entries must line up
		// with that array; selecting the second entry sends the value parsed from values[1]. A
		// selection must exist, since with none the position is -1.
		int selectedPosition = cbDisplayMonitor.getSelectedItemPosition();
		String[] values = getResources().getStringArray(R.array.presentationTypeValue);
		
		// Each value must be a decimal integer string or Integer.valueOf throws
		// NumberFormatException; the boxed result unboxes to the int parameter.
		mCallback.onNextBtnPres1Clicked(Integer.valueOf(values[selectedPosition]));
		
	}
}
