/*
 * Collects the split-screen choice and one of two sub-options that exclude each other, then hands
 * all three checkbox states to the host activity. onAttach stores the host as the listener and
 * onCreateView wires the checkboxes and the next button. onCheckedChanged shows or hides the
 * sub-options as split screen toggles. onClick checks the choices before calling back.
 */
package com.solderia.kds.setup;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.solderia.kds.Dialogs;
import com.solderia.kds.R;

public class SetupScreenPresFrag2 extends Fragment implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {
	View fragmentView;
		
	Button nextButtonPresPage2;
	
	CheckBox cbSplitScreen;
	CheckBox cbAloha;
	CheckBox cbPOS360;
	
	OnNextBtnPres2Listener mCallback;
	
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement OnNextBtnPres2Listener, or attaching fails with a
            // ClassCastException, so mCallback is set before any click can reach onClick.
            mCallback = (OnNextBtnPres2Listener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnNextBtnListener");
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
 
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    	fragmentView = inflater.inflate(R.layout.setup_displaytypepres1, container, false);
    	
    	cbSplitScreen = (CheckBox) fragmentView.findViewById(R.id.splitScreen);
    	cbSplitScreen.setOnCheckedChangeListener(this);
    	
    	//Sub options
    	cbAloha = (CheckBox) fragmentView.findViewById(R.id.aloha);
    	cbPOS360 = (CheckBox) fragmentView.findViewById(R.id.pos360);
    	// Checking Aloha while POS360 is on unchecks POS360. That setChecked(false) fires the
    	// POS360 listener, which now sees POS360 unchecked and does nothing, so the two listeners
    	// never loop.
    	cbAloha.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
    		
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
				if (cbAloha.isChecked() && cbPOS360.isChecked()) {
					cbPOS360.setChecked(false);
				}
			}
		});
    	cbPOS360.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
    		
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
				if (cbPOS360.isChecked() && cbAloha.isChecked()) {
					cbAloha.setChecked(false);
				}
			}
		});
    	
    	nextButtonPresPage2 = (Button) fragmentView.findViewById(R.id.nextButtonPresPage2);
        nextButtonPresPage2.setOnClickListener(this);
    	
        return fragmentView;
    }
    
	@Override
	public void onClick(View v) {
		// Hiding the sub-options does not uncheck them, so with split screen off their last states
		// are still passed on. With split screen on, at least one must be checked, or the error
		// dialog shows and no callback is made.
		if (cbSplitScreen.isChecked()) {
			if (!(cbAloha.isChecked() || cbPOS360.isChecked())) {
				Dialogs.showErrorDialog(getActivity(), "Must select a Split Screen method", "You must select to use two Display names, or to display DT and To GO orders on the bottom.");
				return;
			}
		}
		//Callback to activity with the chosen options
		mCallback.onNextBtnPres2Clicked(cbSplitScreen.isChecked(), cbAloha.isChecked(), cbPOS360.isChecked());
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		//if split screen is checked then we must show the sub options
		if (cbSplitScreen.isChecked()) {
			//show them all
			cbAloha.setVisibility(View.VISIBLE);
	    	cbPOS360.setVisibility(View.VISIBLE);
		} else {
			cbAloha.setVisibility(View.INVISIBLE);
	    	cbPOS360.setVisibility(View.INVISIBLE);
		}
	}

	
	public interface OnNextBtnPres2Listener {
        public void onNextBtnPres2Clicked(boolean splitScreen, boolean aloha, boolean POS360);
    }

}
