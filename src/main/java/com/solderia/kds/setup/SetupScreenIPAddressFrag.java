/*
 * Collects a server IP address on a setup page and passes it to the host activity. onCreateView
 * fills the field with a preset address and limits typing to IPAddressKeyListener. The Next button
 * is the only view given this fragment as its click listener. Its click hides the soft keyboard,
 * then getServerStatus reads the text and calls OnServerBtnListener.
 */
package com.solderia.kds.setup;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.solderia.kds.IPAddressKeyListener;
import com.solderia.kds.R;

public class SetupScreenIPAddressFrag extends Fragment implements View.OnClickListener {

	public final static String ARG_POSITION = null;
	public final static String ARG_MENUITEMSELECTED = null;

	View fragmentView;
	Button nextButtonPage1;
	EditText serverEdit;
	String serverIP;

	OnServerBtnListener mCallback;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			// The host activity must implement OnServerBtnListener; a failed cast is rethrown with
			// the activity's description.
			mCallback = (OnServerBtnListener) activity;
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
		fragmentView = inflater.inflate(R.layout.setup_serverip, container, false);
		serverEdit = ((EditText) fragmentView.findViewById(R.id.serverIPAddress));
		serverEdit.setKeyListener(IPAddressKeyListener.getInstance());
		serverEdit.setText("192.168.10.100");
		nextButtonPage1 = (Button) fragmentView.findViewById(R.id.nextButtonPage1);
		nextButtonPage1.setOnClickListener(this);

		return fragmentView;
	}

	// This container Activity must implement this interface so our Frag can deliver messages
	public interface OnServerBtnListener {
		public void onServerBtnClicked(String serverIP, boolean success, String response, String error);
	}

	
	@Override
	public void onClick(View v) {
		
		InputMethodManager inputManager = (InputMethodManager)  
                getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the field's window token, so serverEdit must already be inflated; HIDE_NOT_ALWAYS
		// leaves the keyboard up if the user opened it explicitly.
		inputManager.hideSoftInputFromWindow( serverEdit.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
		getServerStatus();
		
	}
	private void getServerStatus()
	{
		serverIP= serverEdit.getText().toString();
		// The text goes out with no check beyond what the key listener allowed. It is always sent
		// with success true and a null response and error, so the host gets no connection result
		// from this call.
		mCallback.onServerBtnClicked(serverIP, true, null, null);
	}

}
