/*
 * Lets the user pick one display from the list the server returns and passes its device number to
 * the host activity. The display button calls devicesOnServer, which asks KdsWsDBAdapter for the
 * displays and, when no error comes back, passes them to displayEntries for a picker dialog.
 * Choosing a row stores that display's number in screenID. The next button calls back only after
 * screenID has left its -1 starting value.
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

public class SetupScreenSelectDisplay extends Fragment implements View.OnClickListener {
	View fragmentView;
	/**
	 * -1 marks that no display has been chosen. A device number of 0 or more passes the
	 * next-button check.
	 */
	int screenID = -1;
	Button nextButtonPage2;
	
	OnNextBtnDisplayListener mCallback;
	TextView displayid1Txt;
	SetupActivity sa;
	
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        
        try {
            // Throws if the host does not implement OnNextBtnDisplayListener, so mCallback is set
            // before any click can arrive.
            mCallback = (OnNextBtnDisplayListener) activity;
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

    	fragmentView = inflater.inflate(R.layout.setup_displaytypepres2, container, false);

    	// The host must be a SetupActivity, because its serverIP and httpVideo feed the display
    	// request.
    	sa = (SetupActivity) getActivity();
    	
    	TextView connected = (TextView) fragmentView.findViewById(R.id.connected); 
    	connected.setText("Connected");
    	
    	Button displayID1 = (Button) fragmentView.findViewById(R.id.displayid1);
        displayID1.setOnClickListener(this);
        
        displayid1Txt = (TextView) fragmentView.findViewById(R.id.displayid1Txt);
        
    	nextButtonPage2 = (Button) fragmentView.findViewById(R.id.nextButtonPage2);
        nextButtonPage2.setOnClickListener(this);
        
        return fragmentView;
    }
    
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.displayid1:
				devicesOnServer(R.id.displayid1);
				break;
			case R.id.nextButtonPage2:
				// Without a choice, a dialog says a Display ID is needed and no callback is made.
				if (screenID > -1) {
					mCallback.onNextBtnDisplayClicked(screenID); 
				} else {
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
				}
				break;
		}//switch
	}//onClick 
	
    
    private void devicesOnServer(int btnID) {
    	// The callback gets the names, the Viddest records and an error. An error shows a dialog
    	// with the server address instead of the picker.
    	new KdsWsDBAdapter(sa, sa.serverIP).getDisplays(sa.httpVideo, (entries, vd, e) -> {
    		if (e == null)
    			displayEntries(entries, vd, btnID);
    		else
    			Dialogs.showErrorDialog(sa, "Choose Display ID", "No display list from the server at " + sa.serverIP + ": " + e.getMessage());
    	});
    }
    
    
    public void displayEntries(CharSequence[] entries, Viddest[] vd, int btnID) {
    	
    	
    	ArrayList<String> array = new ArrayList<String>();
    	
    	// Null entries leave the list empty, so the picker shows no rows.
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
            	 	// The row is matched to a Viddest by Name, and the first equal name wins. For
            	 	// example, picking "Grill" where vd[2].Name is "Grill" with VideoDeviceNo 3
            	 	// sets screenID to 3 and shows "Grill". If no name matches, screenID keeps its
            	 	// value.
            	 	String device = array.get(position);  
            	 	for (int i = 0; i < vd.length; i++) {
            	 		if (device.equals(vd[i].Name)) {
            	 			//we have found our device
            	 			if (btnID == R.id.displayid1) {
            	 				screenID = vd[i].VideoDeviceNo;
            	 				displayid1Txt.setText(vd[i].Name);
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
    
  	public interface OnNextBtnDisplayListener {
        public void onNextBtnDisplayClicked(int screenID);          
    }
}
