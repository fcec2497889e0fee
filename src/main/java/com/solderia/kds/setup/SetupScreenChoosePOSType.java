/*
 * A setup step that inflates a radio group of POS types and a Next button. On Next it reads the
 * checked button's tag as an integer and passes it to the hosting activity through ChoosePosType.
 * The host is cast in onAttach, so a host lacking the interface fails as soon as the fragment
 * attaches.
 */
package com.solderia.kds.setup;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioGroup;

import com.solderia.kds.R;

public class SetupScreenChoosePOSType extends Fragment implements View.OnClickListener {

	View fragmentView;
	RadioGroup posTypeGroup;
	Button nextButtonPosType;

	ChoosePosType mCallback;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			// Kept for onClick. A failed cast is rethrown with the host's name in the message.
			mCallback = (ChoosePosType) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement ChoosePosType");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		fragmentView = inflater.inflate(
				R.layout.setup_choosepostype, container, false);

		posTypeGroup = (RadioGroup) fragmentView.findViewById(R.id.posTypeGroup);

		nextButtonPosType = (Button) fragmentView.findViewById(R.id.nextButtonPosType);
		nextButtonPosType.setOnClickListener(this);

		return fragmentView;
	}

	// This container Activity must implement this interface so our Frag can deliver messages
	public interface ChoosePosType {
		void onNextButtonChoosePOS(int posType);
	}

	@Override
	public void onClick(View v) {
		// each radio button's tag holds its POS type
		View checked = fragmentView.findViewById(posTypeGroup.getCheckedRadioButtonId());
		// Expects a button to be checked and its tag to be a decimal string, such as "2", which
		// becomes 2.
		mCallback.onNextButtonChoosePOS(Integer.parseInt((String) checked.getTag()));
	}
}
