/*
 * Reads four time thresholds on a setup page and passes them to the host activity as ints.
 * onCreateView presets the fields to 240, 420, 120 and 240. The Next click parses all four.
 * OnNextBtnPage4Listener receives them only when every one parses; otherwise a toast asks for
 * seconds and the page stays.
 */
package com.solderia.kds.setup;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.solderia.kds.R;

public class SetupScreenLateTimes extends Fragment implements View.OnClickListener 
{

	View fragmentView;
	Button nextButtonPage4;

	EditText etTimeCautionColor;
	EditText etTimeLateColor;
	EditText etDTTimeCautionColor;
	EditText etDTTimeLateColor;

	int timeCautionColor;
	int timeLateColor;
	int dtTimeCautionColor;
	int dtTimeLateColor;

	OnNextBtnPage4Listener mCallback;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			mCallback = (OnNextBtnPage4Listener) activity;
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
		// The last two arguments ensure LayoutParams are inflated
		// properly.
		fragmentView = inflater.inflate(
				R.layout.setup_displayoptions2, container, false);



		etTimeCautionColor = (EditText) fragmentView.findViewById(R.id.timeCautionNumber);
		
		// Presets are plain text, so on Next they go through the same parse as typed input.
		etTimeCautionColor.setText("240");

		etTimeLateColor = (EditText) fragmentView.findViewById(R.id.timeLateNumber);

		etTimeLateColor.setText("420");
		
		etDTTimeCautionColor = (EditText) fragmentView.findViewById(R.id.dtTimeCautionNumber);
		
		etDTTimeCautionColor.setText("120");

		etDTTimeLateColor = (EditText) fragmentView.findViewById(R.id.dtTimeLateNumber);

		etDTTimeLateColor.setText("240");

		nextButtonPage4 = (Button) fragmentView.findViewById(R.id.nextButtonPage4);
		nextButtonPage4.setOnClickListener(this);
		return fragmentView;
	}

	// This container Activity must implement this interface so our
	// Frag can deliver messages
	public interface OnNextBtnPage4Listener {
		public void onNextBtnPage4Clicked(int timeCaution, int timeLate, int dtTimeCaution, int dtTimeLate);
	}



	/**
	 * Only nextButtonPage4 is registered with this listener, so every click here is the Next
	 * action.
	 */
	@Override
	public void onClick(View v) {
		String textTimeCautionColor = etTimeCautionColor.getText().toString();
		String textTimeLateColor = etTimeLateColor.getText().toString();
		
		String dtTextTimeCautionColor = etDTTimeCautionColor.getText().toString();
		String dtTextTimeLateColor = etDTTimeLateColor.getText().toString();
		
		
		// Parses in order and stops at the first bad field. Fields parsed before it keep their new
		// values in the int fields, but nothing is sent. Integer.parseInt also rejects numbers
		// outside int range and accepts a leading minus, so "-5" passes as -5.
		try {
			timeCautionColor = Integer.parseInt(textTimeCautionColor);
			timeLateColor= Integer.parseInt(textTimeLateColor);

			dtTimeCautionColor = Integer.parseInt(dtTextTimeCautionColor);
			dtTimeLateColor= Integer.parseInt(dtTextTimeLateColor);
		} catch (NumberFormatException e) {
			// an empty or non-numeric time keeps the user on this page
			Toast.makeText(getActivity(), "Enter each time in seconds.", Toast.LENGTH_SHORT).show();
			return;
		}

		// Reached only after all four parses succeed.
		mCallback.onNextBtnPage4Clicked(timeCautionColor, timeLateColor, dtTimeCautionColor, dtTimeLateColor);

	}

}
