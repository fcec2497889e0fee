/*
 * Runs a multi-step setup wizard inside one fragment container. Each fragment reports its choice
 * through a listener callback; the activity stores the value in its fields and swaps in the next
 * fragment, pushing most steps onto the back stack. The order is POS type, then server address
 * when a back-office mode is picked, then presentation pages on API 17 and up, then display
 * selection, colors, late times and more options. The last step writes every field to the database
 * and launches SplashScreen, so steps that were skipped contribute the field defaults.
 */
package com.solderia.kds.setup;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.solderia.kds.DBAdapter;
import com.solderia.kds.R;
import com.solderia.kds.SplashScreen;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Date;
import java.util.Enumeration;

public class SetupActivity extends Activity implements
		// Communicator with Fragments
		SetupScreenIPAddressFrag.OnServerBtnListener,
		SetupScreenPresFrag1.OnNextBtnPres1Listener,
		SetupScreenPresFrag2.OnNextBtnPres2Listener,
		SetupScreenSelectDisplay.OnNextBtnDisplayListener,
		SetupScreenSelect2Displays.OnNextBtnPres3Listener,
		SetupScreenDisplayColors.OnNextBtnPage3Listener,
		SetupScreenLateTimes.OnNextBtnPage4Listener,
		SetupScreenMoreOptions.OnNextBtnPage5Listener,
		SetupScreenMoreOptions.OnNextBtnPage5SmallListener,
		SetupScreenChoosePOSType.ChoosePosType{

	/**
	 * screenIP is filled only at the final step; serverIP stays null unless the server step ran.
	 */
	String screenIP, serverIP;
	/**
	 * Stays -1 when no display-selection page is reached.
	 */
	int screenID = -1;
	/**
	 * Set only by the two-display selection path.
	 */
	int screenIDbtm = -1;
	int bumpButtonHeight = 2;
	int numberPanels = 5;
	int topButtons = 3;
	/**
	 * Replaced by the choice made on the first wizard page.
	 */
	int posType = 5;
	int useMessaging = 1;
	/**
	 * Set to 0 or 1 on the second presentation page, depending on the split-screen type.
	 */
	int pos = 0;
	int splitscreen = 0;
	int presentation = 0;
	DBAdapter db;
	boolean aloha;
	
	/**
	 * Text sizes and header colors stay 0 until onNextBtnPage4Clicked gives defaults, which the
	 * options pages may overwrite.
	 */
	int panelText;
	int itemText;
	int hdrColorTogo;
	int hdrColorDTtogo;
	int panelColor = 3;
	int panelDefColor = 12;
	int panelBumpColor = 0;
	int panelCautionColor = 2;
	int panelLateColor = 1;
	int timeCautionColor;
	int timeLateColor;
	int dtTimeCautionColor;
	int dtTimeLateColor;
	
	/**
	 * Relative service paths assigned in onCreate and stored in the device record.
	 */
	String httpVideo;
	String httpVideoCheck;
	String httpTrans;
	String httpBumpUpdate;
	String httpRevCenter;
	String httpBumpTime;
	String httpRecipe;
	String httpUpdateKDS;
	String dateUpdate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setup_activity);
		setTitle("");

		// Keeps the display awake for the whole time the wizard is open.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Set Variables for Web Services here
		httpVideoCheck = "/kdssvr/video_check";
		httpVideo = "/kdssvr/video_control";
		httpTrans = "/kdssvr/video_trans";
		httpBumpUpdate = "/kdssvr/video_FB_Update";
		httpRevCenter = "/kdssvr/video_revcenter";
		httpBumpTime = "/kdssvr/bump_time";
		httpRecipe = "/bgcrecipes/Sitecontents";
		httpUpdateKDS = "/kdssvr/Kds.apk";

		// Start Fragment Here
		addFragment(new SetupScreenChoosePOSType(), false, 0);

	}

	/**
	 * Replaces whatever is in the container; transition 0 means no animation. The first page is
	 * added without the back stack, so backing out of it finishes the activity.
	 */
	void addFragment(Fragment fragment, boolean addToBackStack, int transition) {
	    FragmentTransaction ft = getFragmentManager().beginTransaction();
	    ft.replace(R.id.simple_fragment, fragment);
	    ft.setTransition(transition);

	    if (addToBackStack) {
	        ft.addToBackStack(null);
	    }

	    ft.commit();
	}
	
	/**
	 * Steps back one wizard page if any page is stacked, otherwise closes setup.
	 */
	public void finishFragmentOrActivity(View v) {
		FragmentManager manager = getFragmentManager();
		if (manager.getBackStackEntryCount() > 0) {

			getFragmentManager().popBackStack();
		} else {
			finish();
		}
	}

	// Overridden from the Communicator between Fragments
	@Override
	public void onServerBtnClicked(String serverIP, boolean success,
			String response, String error) {
		// Save selections
		this.serverIP = serverIP;

		// serverIP is saved even on failure, but only success moves on. API 17 and up go to the
		// presentation pages, while older devices go straight to display selection.
		if (success) {
			// Continue to next fragement
			//Check the device to determine whether to go to presentation or not		
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				SetupScreenPresFrag1 setupScreenPresFrag1 = new SetupScreenPresFrag1();
				FragmentTransaction transaction = getFragmentManager().beginTransaction();
				transaction.replace(R.id.simple_fragment, setupScreenPresFrag1);
				transaction.addToBackStack(null);
				transaction.commit();
			} else {
				SetupScreenSelectDisplay setupScreenSelectDisplay = new SetupScreenSelectDisplay();
				FragmentTransaction transaction = getFragmentManager().beginTransaction();
				transaction.replace(R.id.simple_fragment, setupScreenSelectDisplay);
				transaction.addToBackStack(null);
				transaction.commit();
			}
		}

	}

	@Override
	public void onNextBtnPres1Clicked(int presentation) {
		// Stores the choice and always continues to the second presentation page.
		this.presentation = presentation;		
		SetupScreenPresFrag2 setupScreenPresFrag2 = new SetupScreenPresFrag2();
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		transaction.replace(R.id.simple_fragment, setupScreenPresFrag2);
		transaction.addToBackStack(null);
		transaction.commit();
	}

	@Override
	public void onNextBtnPres2Clicked(boolean splitScreen, boolean aloha, boolean pos360) {
		// Split screen with aloha goes to the two-display picker with pos 0, and with pos360 to
		// the single picker with pos 1. Choosing neither shows an alert and stays on this page.
		if(splitScreen == true) {
			splitscreen = 1;
			if (aloha == true) {
				pos = 0;
				// Display pickers are shown only when a server address exists, since the ids come
				// from it.
				if(serverIP != null) {
					SetupScreenSelect2Displays setupScreenSelect2Displays = new SetupScreenSelect2Displays();
					FragmentTransaction transaction = getFragmentManager().beginTransaction();
					transaction.replace(R.id.simple_fragment, setupScreenSelect2Displays);
					transaction.addToBackStack(null);
					transaction.commit();
				}
			} else if(pos360 == true) {
				pos = 1;
				if(serverIP != null) {
					SetupScreenSelectDisplay setupScreenSelectDisplay = new SetupScreenSelectDisplay();
					FragmentTransaction transaction = getFragmentManager().beginTransaction();
					transaction.replace(R.id.simple_fragment, setupScreenSelectDisplay);
					transaction.addToBackStack(null);
					transaction.commit();
				}
			} else {
				// If they do not select a split screen type give a note.
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("Choose Split Screen Type.");
				builder.setMessage("You must select a Split Screen Type to continue. ");
				builder.setNegativeButton("Okay",new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();						
					}

				});
				AlertDialog dialog = builder.create();
				dialog.show();			
			}
		} else {
			pos = 0;
			splitscreen = 0;
			if(serverIP != null) {
				SetupScreenSelectDisplay setupScreenSelectDisplay = new SetupScreenSelectDisplay();
				FragmentTransaction transaction = getFragmentManager().beginTransaction();
				transaction.replace(R.id.simple_fragment, setupScreenSelectDisplay);
				transaction.addToBackStack(null);
				transaction.commit();
			}
		}
		// without a back-office server there are no display IDs to choose
		if (serverIP == null && (!splitScreen || aloha || pos360)) {
			addFragment(new SetupScreenDisplayColors(), true, 0);
		}
	}

	/**
	 * Returns the first non-loopback IPv4 address in interface order, or null when there is none
	 * or the enumeration throws.
	 */
	private String getLocalIpAddress() {
		try {
			for (Enumeration<?> en = NetworkInterface.getNetworkInterfaces(); en
					.hasMoreElements();) {
				NetworkInterface intf = (NetworkInterface) en.nextElement();
				for (Enumeration<?> enumIpAddr = intf.getInetAddresses(); enumIpAddr
						.hasMoreElements();) {
					InetAddress inetAddress = (InetAddress) enumIpAddr
							.nextElement();
					if (!inetAddress.isLoopbackAddress()
							&& inetAddress instanceof Inet4Address) {
						return inetAddress.getHostAddress();
					}
				}
			}
		} catch (SocketException ex) {
		}
		return null;
	}

	/**
	 * Reads the MAC address of the current Wi-Fi connection from WifiManager.
	 */
	public String getMacAddress() {
		WifiManager wifiMan = (WifiManager) getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInf = wifiMan.getConnectionInfo();

		return wifiInf.getMacAddress();
	}

	public String getMacAddressbtm() {
		WifiManager wifiMan = (WifiManager) getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInf = wifiMan.getConnectionInfo();

		// Same MAC with ":2" appended.
		return wifiInf.getMacAddress() + ":2";
	}

	/**
	 * If constructing DBAdapter throws, db keeps its previous value; a null db then makes the
	 * delete throw inside the try below, so no record is written.
	 */
	public void insertDeviceDataRecord() {
		Date dte = new Date();

		try {
			db = new DBAdapter();
		} catch (Exception x) {
			Log.d("SetupScreen", "db error: " + x.getMessage());
		}
		// Opened through the shared instance and closed after the try, whether or not the write
		// succeeded, because the catch swallows every exception.
		DBAdapter.getInstance().openDatabase();

		// Existing device entries are deleted before the insert, so only the latest configuration
		// remains.
		try {
			// Delete Previous Configurations
			db.deleteDeviceEntries();
			// Insert new configuration
			db.insertDeviceDataRecord(screenID, screenIP, serverIP, httpVideo,
					httpVideoCheck, httpTrans, httpRevCenter, httpBumpUpdate,
					httpRecipe, httpUpdateKDS, httpBumpTime,
					panelDefColor, panelColor, panelBumpColor, panelCautionColor,
					panelLateColor, timeCautionColor, timeLateColor,
					dtTimeCautionColor, dtTimeLateColor, panelText,
					hdrColorTogo, hdrColorDTtogo, bumpButtonHeight, itemText,
					useMessaging, numberPanels, topButtons, dte.toString(), pos, splitscreen, presentation, posType);
		} catch (Exception e) {
			Log.e("Setup Error", "Error at insertDeviceDataRecord.");
			e.printStackTrace();
		}
		DBAdapter.getInstance().closeDatabase();
	}

	@Override
	public void onNextBtnPres3Clicked(int screenID, int screenIDbtm) {
		this.screenID = screenID;
		this.screenIDbtm = screenIDbtm;
		addFragment(new SetupScreenDisplayColors(), true, 0);
	}
	@Override
	public void onNextButtonChoosePOS(int posType) {

		this.posType = posType;
		//Check the device to determine whether to go to presentation or not
		if(posType == DBAdapter.USE_BOTH || posType == DBAdapter.USE_WITH_BOH) {
			SetupScreenIPAddressFrag setupScreenIPAddressFrag = new SetupScreenIPAddressFrag();
			FragmentTransaction transaction = getFragmentManager().beginTransaction();
			transaction.replace(R.id.simple_fragment, setupScreenIPAddressFrag);
			transaction.addToBackStack(null);
			transaction.commit();
		} else {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			SetupScreenPresFrag1 setupScreenPresFrag1 = new SetupScreenPresFrag1();
			FragmentTransaction transaction = getFragmentManager().beginTransaction();
			transaction.replace(R.id.simple_fragment, setupScreenPresFrag1);
			transaction.addToBackStack(null);
			transaction.commit();
		} else {
			SetupScreenSelectDisplay setupScreenSelectDisplay = new SetupScreenSelectDisplay();
			FragmentTransaction transaction = getFragmentManager().beginTransaction();
			transaction.replace(R.id.simple_fragment, setupScreenSelectDisplay);
			transaction.addToBackStack(null);
			transaction.commit();
		}
	}

	}

	@Override
	public void onNextBtnDisplayClicked(int screenID) {
		this.screenID = screenID;
		addFragment(new SetupScreenDisplayColors(), true, 0);
	}
	
	@Override
	public void onNextBtnPage3Clicked(int panelColorInt, int panelDefColorInt, int bumpColorInt, int cautionColorInt,
			int lateColorInt) {
		this.panelColor = panelColorInt;
		this.panelDefColor = panelDefColorInt;
		this.panelBumpColor = bumpColorInt;
		this.panelCautionColor = cautionColorInt;
		this.panelLateColor = lateColorInt;

		// Continue to next fragement
		SetupScreenLateTimes setupScreenLateTimes = new SetupScreenLateTimes();
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		transaction.replace(R.id.simple_fragment, setupScreenLateTimes);
		transaction.addToBackStack(null);
		transaction.commit();
	}

	@Override
	public void onNextBtnPage4Clicked(int timeCaution, int timeLate,
			int dtTimeCaution, int dtTimeLate) {
		this.timeCautionColor = timeCaution;
		this.timeLateColor = timeLate;
		this.dtTimeCautionColor = dtTimeCaution;
		this.dtTimeLateColor = dtTimeLate;
		this.panelText = 1;
		this.itemText = 1;
		this.hdrColorTogo = 4;
		this.hdrColorDTtogo = 3;
		this.topButtons = 3;
		this.bumpButtonHeight = 3;

		addFragment(new SetupScreenMoreOptions(), true, 0);
	}
	// For Small Display Mode entered here

	@Override
	public void onNextBtnPage5SmallClicked(int panelTxtSize,
			int itemTxtSize,int hdColorToGoInt,int dtHdColorInt,int bumpBtnLocation,
			int bumpBtnSize) {
		
		// The small-display page overwrites all six values, including bump button location and
		// size.
		this.panelText = panelTxtSize;
		this.itemText = itemTxtSize;
		this.hdrColorTogo = hdColorToGoInt;
		this.hdrColorDTtogo = dtHdColorInt;
		this.topButtons = bumpBtnLocation;
		this.bumpButtonHeight = bumpBtnSize;
		
		// Resolved just before saving so the record holds the current address, possibly null.
		screenIP = getLocalIpAddress();
		// Now Start SplashScreen
		insertDeviceDataRecord();
		Intent startAct = new Intent(SetupActivity.this, SplashScreen.class);
		startActivity(startAct);
		finish();
		
	}
	
	@Override
	public void onNextBtnPage5Clicked(int panelTxtSize,
			int itemTxtSize,int hdColorToGoInt,int dtHdColorInt) {
		this.panelText = panelTxtSize;
		this.itemText = itemTxtSize;
		this.hdrColorTogo = hdColorToGoInt;
		this.hdrColorDTtogo = dtHdColorInt;
		
		screenIP = getLocalIpAddress();
		// Now Start SplashScreen
		insertDeviceDataRecord();
		Intent startAct = new Intent(SetupActivity.this, SplashScreen.class);
		startActivity(startAct);
		finish();
	}
}
