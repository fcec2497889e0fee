/*
 * Lets the user pick two displays, a top and a bottom, from the list the server returns, and
 * passes their device numbers to the host activity. Each display button calls devicesOnServer,
 * which asks KdsWsDBAdapter for the display list and, when no error comes back, hands it to
 * displayEntries to show a picker. The picked device number goes into screenID or screenIDbtm,
 * depending on which button started the request. The next button calls back only once both fields
 * have left their -1 starting value, and otherwise shows a dialog naming what is missing.
 */
package com.solderia.kds.setup;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.solderia.kds.Dialogs;
import com.solderia.kds.KdsWsDBAdapter;
import com.solderia.kds.R;
import com.solderia.kds.Viddest;

import java.util.ArrayList;

public class SetupScreenSelect2Displays extends Fragment implements View.OnClickListener {
	View fragmentView;

	/**
	 * -1 means nothing has been chosen yet. Any device number of 0 or more counts as chosen in the
	 * next-button check.
	 */
	int screenID = -1;
	int screenIDbtm = -1;
	
	Button nextButtonPresPage3;
	
	OnNextBtnPres3Listener mCallback;
	TextView displayid1Txt;
	TextView displayid2Txt;
	SetupActivity sa;
	
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        
        try {
            mCallback = (OnNextBtnPres3Listener) activity;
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

    	fragmentView = inflater.inflate(R.layout.setup_displaytypepres2twodisplaynames, container, false);

    	// The host must be a SetupActivity. devicesOnServer reads its serverIP and httpVideo, and
    	// it can only be reached from buttons wired here, so sa is already set.
    	sa = (SetupActivity) getActivity();
    	
    	TextView connected = (TextView) fragmentView.findViewById(R.id.connected); 
    	connected.setText("Connected");
    	    	
    	Button displayID1 = (Button) fragmentView.findViewById(R.id.displayid1);
        displayID1.setOnClickListener(this);
        
        Button displayID2 = (Button) fragmentView.findViewById(R.id.displayid2);
        displayID2.setOnClickListener(this);
        
        displayid1Txt = (TextView) fragmentView.findViewById(R.id.displayid1Txt);
        displayid2Txt = (TextView) fragmentView.findViewById(R.id.displayid2Txt);
        
    	nextButtonPresPage3 = (Button) fragmentView.findViewById(R.id.nextButtonPresPage3);
        nextButtonPresPage3.setOnClickListener(this);
        
        return fragmentView;
    }
    
	@Override
	public void onClick(View v) {
		// The button id is passed to devicesOnServer and on into the picker, so the choice updates
		// the field that matches that button.
		switch (v.getId()) {
			case R.id.displayid1:
				devicesOnServer(R.id.displayid1);
				break;
			case R.id.displayid2:
				devicesOnServer(R.id.displayid2);
				break;
			case R.id.nextButtonPresPage3:
				// Each of the three failure cases gets its own dialog: bottom missing, top
				// missing, or both missing. The Okay button only cancels the dialog.
				if (screenID > -1) {
					if (screenIDbtm > -1) {
						mCallback.onNextBtnPres3Clicked(screenID, screenIDbtm);	
					} else {
						AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
						builder.setTitle("DisplayID 2");
						builder.setMessage("You must select a Display ID to continue. ");
						builder.setNegativeButton("Okay", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						});
						AlertDialog dialog = builder.create();
						dialog.show();
					}
				} else {
					if (screenIDbtm > -1) {
						AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
						builder.setTitle("DisplayID 1");
						builder.setMessage("You must select a Display ID to continue. ");
						builder.setNegativeButton("Okay", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						});
						AlertDialog dialog = builder.create();
						dialog.show();
					} else {
						AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
						builder.setTitle("DisplayID 1 and DisplayID 2");
						builder.setMessage("You must select a Display ID for both the top and bottom to continue. ");
						builder.setNegativeButton("Okay", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						});
						AlertDialog dialog = builder.create();
						dialog.show();
					}
				}
				break;
		}//switch
	}//onClick 
	
    
    private void devicesOnServer(int btnID) {
    	// The lambda receives the display names, the matching Viddest records and an error. Only a
    	// reply without an error opens the picker; otherwise an error dialog shows the error
    	// message together with the server address.
    	new KdsWsDBAdapter(sa, sa.serverIP).getDisplays(sa.httpVideo, (entries, vd, e) -> {
    		if (e == null)
    			displayEntries(entries, vd, btnID);
    		else
    			Dialogs.showErrorDialog(sa, "Choose Display ID", "No display list from the server at " + sa.serverIP + ": " + e.getMessage());
    	});
    }
    
    public void displayEntries(CharSequence[] entries, Viddest[] vd, int btnID) {
    	
    	
    	ArrayList<String> array = new ArrayList<String>();
    	
    	// With null entries the list stays empty, and the picker opens with no rows to choose.
    	if (entries != null) {
            
    		CharSequence[] entryValues = new String[entries.length];
             for (int i=0; i < entries.length; i++) {
                 entryValues[i] = Integer.toString(i);
                 
                 array.add(entries[i].toString());
                   
             }
    	}

    	
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Choose Display ID");
        
        ArrayAdapter<String> modeAdapter = new ArrayAdapter<String>(getActivity(), R.layout.listviewdisplayname, array);
		
        
        builder.setAdapter(modeAdapter, new DialogInterface.OnClickListener() {
             public void onClick(DialogInterface dialog, int position) {
            	 	// The picked row is matched back to a Viddest by name rather than by position,
            	 	// taking the first record with an equal Name; if none matches, neither field
            	 	// changes. For example, picking "Bar" from displayid2 when vd[1].Name is "Bar"
            	 	// with VideoDeviceNo 7 sets screenIDbtm to 7 and shows "Bar" under the second
            	 	// button.
            	 	String device = array.get(position);  
            	 	for (int i = 0; i < vd.length; i++) {
            	 		if (device.equals(vd[i].Name)) {
            	 			//we have found our device
            	 			if (btnID == R.id.displayid1) {
            	 				screenID = vd[i].VideoDeviceNo;
            	 				displayid1Txt.setText(vd[i].Name);
            	 			} else if (btnID == R.id.displayid2) {
            	 				screenIDbtm = vd[i].VideoDeviceNo;
            	 				displayid2Txt.setText(vd[i].Name);
            	 			}
            	 			break;
            	 		}
            	 	}
            }
        });
        Dialog dialog = builder.create();
        dialog.show();
    }
    
    
    //Interfaces
    public interface OnExecuteListener {     
        public void onPostExecute(String response);     
    } 
    
  	/**
  	 * Implemented by the host activity, which receives the top device number first and the bottom
  	 * one second.
  	 */
  	public interface OnNextBtnPres3Listener {
        public void onNextBtnPres3Clicked(int screenID, int screenIDbtm);
    }
}
