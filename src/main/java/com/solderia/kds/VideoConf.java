/*
 * Holds one display's settings in mutable fields: screen size read once at construction, identity
 * values (MAC and IP addresses, screen ids and names), colour and text-size choices stored as
 * positions into resource arrays, time thresholds and server URL paths. getPrefs copies saved
 * preferences into these fields through the setters, and init_values, reached from
 * ResetValuesToDefault, writes a fixed default set instead. Getters such as getPanelColor,
 * getItemText and getPanelText turn a stored position into a real colour or size by indexing a
 * resource array on every call, so each position must stay inside its array. getBackGroundColor
 * picks a colour position by comparing an elapsed time with the caution and late thresholds.
 */
package com.solderia.kds;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;

import org.apache.http.conn.util.InetAddressUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Warnings are suppressed because Display.getWidth/getHeight, PreferenceManager and
 * Resources.getColor(int) are deprecated platform calls used below.
 */
@SuppressWarnings("deprecation")
public class VideoConf {

	private static final Logger log = LoggerFactory.getLogger(VideoConf.class);

	protected boolean bUseMessaging;
	private boolean IsDeviceValid;
	private boolean IsDeviceValidbtm;
	private boolean IsMessagingUp;
	private boolean IsTestRun;
	private boolean IsValidServer;
	private int ScreenID;
	/**
	 * The ...btm fields form a second set of identity values kept beside the first; the only link
	 * this class makes between the two sets is macIDbtm, built from macID plus ":2".
	 */
	private int ScreenIDbtm;
	private int Master;
	private int Masterbtm;
	protected int DisplayWidth;
	protected int DisplayHeight;
	private int DestID;
	private int DestIDbtm;
	private int NoPanels;
	private int ItemText;
	private int PanelText;
	/**
	 * These three, like the two header fields below, hold list positions rather than final values;
	 * getPrefs fills them from numeric preference strings or from matching display labels.
	 */
	private int ButtonPositions;
	private int HdrColorTogoPosition;
	private int HdrColorDTtogoPosition;
	private int BumpButtonHeightLocation;
	/**
	 * Compared with DeviceIP by validClient, and replaced with the current interface address by
	 * setScreenIP and getScreenIP.
	 */
	private String ScreenIP;

	private int displayType;// 0 = small screen, 1 = presentation display, 2 =
							// large screen
	private boolean splitScreen;
	private boolean IsRunningTomcat;
	private boolean presentationDisplay;
	private boolean twoDisplayNames;
	private boolean filterDtAndToGo;
	private String ScreenName;
	private String ScreenNamebtm;
	private String ServerIP;
	private String DeviceIP;
	private int posType;

	private boolean IsRunningInEmulator;

	/**
	 * The five panel fields are resolved by the getPanel...Color methods on each call, while
	 * toGoColor, TitleBarColor and the Hdr fields hold colour ints already fetched with getColor.
	 */
	protected int panelBumpColor;
	protected int panelColor;
	protected int panelCautionColor;
	protected int panelLateColor;
	protected int toGoColor;
	protected int panelDefColor;
	protected int TitleBarColor;
	protected int HdrColorDTtogo;
	protected int HdrColorTogo;
	protected int HdrColorDefault;
	/**
	 * getBackGroundColor compares an elapsed time against these two; CautionTimeSeconds must be
	 * below LateTimeSeconds for the caution colour ever to be returned, since any time above an
	 * equal or larger caution value is also above late.
	 */
	protected int CautionTimeSeconds;
	protected int LateTimeSeconds;
	
	/**
	 * Set only from getPrefs or their setters; init_values does not touch them, and
	 * getBackGroundColor does not read them.
	 */
	protected int DTCautionTimeSeconds;
	protected int DTLateTimeSeconds;

	private String httpVideoCheckURL;
	private String httpBumptimeURL;
	private String httpVideoURL;
	private String httpTransURL;
	private String httpUpdateURL;
	private String httpUpdateKDSAPKURL;
	private String httpRevCenterURL;
	private String httpRecipeURL;

	private boolean IsTomCatUp;
	private String macID;
	private String macIDbtm;
	private Context appctx;
	AsyncInvokeURLTask getServerVideoTask;
	KdsWsDBAdapter _kdsadapter;
	int kitchenTransDestination;
	long secondsdifference;
	int alohaDisplayID=1;

	final String RCINDEX = "RCINDEX";
	final String RCNAME = "RCNAME";
	Gson gson;
	 
	/**
	 * Stores the Tomcat flag, screen id and panel count and reads the default display's size in
	 * pixels; init_values is not run, so other fields keep Java defaults (null, false, 0) until
	 * getPrefs or ResetValuesToDefault fills them.
	 */
	public VideoConf(Context ctx, boolean isTomCat, int screenID, int noPanels) {
		appctx = ctx;
		gson = new GsonBuilder().serializeNulls().create();
		IsRunningTomcat = isTomCat;
		Display display = ((WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		DisplayWidth = display.getWidth();
		DisplayHeight = display.getHeight();
		ScreenID = screenID;
		NoPanels = noPanels;
	}

	/**
	 * Reads the MAC address first so macIDbtm can be built from it; no earlier statement assigns
	 * ServerIP, so getServerIP() passes null to the adapter here, and _kdsadapter is assigned only
	 * in this constructor.
	 */
	@SuppressWarnings("deprecation")
	public VideoConf(Context ctx) {
		appctx = ctx;
		gson = new GsonBuilder().serializeNulls().create();
		Display display = ((WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		DisplayWidth = display.getWidth();
		DisplayHeight = display.getHeight();
		macID = getMacAddress();
		macIDbtm = macID + ":2";
		_kdsadapter = new KdsWsDBAdapter(appctx, getServerIP());

	}
	
	/**
	 * Picks a size table by the device's screen-size class, SMALL and NORMAL using the Flow small
	 * table and LARGE, XLARGE or an undefined size using the Flow regular one, then parses the
	 * entry at position PanelText, which must be a valid index into both tables.
	 */
	public int getFlowNameSize(){
	     int flowNameSize = 0;
		  int screenlay;
	        // Masking keeps only the size bits of screenLayout so the switch can compare against
	        // the SCREENLAYOUT_SIZE constants.
	        screenlay = appctx.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
	        switch(screenlay) {
	            case Configuration.SCREENLAYOUT_SIZE_SMALL:
	            String[] stringTextSizeValues2 = appctx.getResources().getStringArray(R.array.stringTextSizeValuesFlowSmall);	
	            flowNameSize = Integer.parseInt(stringTextSizeValues2[PanelText]);
	                break;
	            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
		            String[] stringTextSizeValues3 = appctx.getResources().getStringArray(R.array.stringTextSizeValuesFlowSmall);	
		            flowNameSize = Integer.parseInt(stringTextSizeValues3[PanelText]);
	                break;
	            case Configuration.SCREENLAYOUT_SIZE_LARGE:
		            String[] stringTextSizeValues = appctx.getResources().getStringArray(R.array.stringTextSizeValuesFlowRegular);	
		            flowNameSize = Integer.parseInt(stringTextSizeValues[PanelText]);
	                break;
	            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
		            String[] stringTextSizeValues4 = appctx.getResources().getStringArray(R.array.stringTextSizeValuesFlowRegular);	
		            flowNameSize = Integer.parseInt(stringTextSizeValues4[PanelText]);
		         break;
	            default:
		            String[] stringTextSizeValues5 = appctx.getResources().getStringArray(R.array.stringTextSizeValuesFlowRegular);	
		            flowNameSize = Integer.parseInt(stringTextSizeValues5[PanelText]);
		         break;
	        }
	            return flowNameSize;
	}

	public void getPrefs() {

		// Each preference read below supplies a fallback; for most settings the fallback is the
		// current field value, so a missing key leaves that setting as it was.
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(appctx);
		// Get client IP
		sharedPrefs.getString("prefEdtClientIP", getDeviceIP());
		// Get chkUseMsg
		boolean tmp = sharedPrefs.getBoolean("chkUseMsg", false);
		if (tmp) {
			SetUseMessaging(true);
		} else {
			SetUseMessaging(false);
		}

		// Defaults to the current twoDisplayNames value; setPOSSystem writes this field and
		// filterDtAndToGo together, but here they are read from separate keys and may disagree.
		tmp = sharedPrefs.getBoolean("prefAloha", getUsingTwoDisplayNames());
		if (tmp) {
			setUsingTwoDisplayNames(true);
		} else {
			setUsingTwoDisplayNames(false);
		}
		
		tmp = sharedPrefs.getBoolean("prefPOS360", getFilterDTAndToGo());
		if (tmp) {
			setFilterDTAndToGo(true);
		} else {
			setFilterDTAndToGo(false);
		}

		// Get prefPresentation
		tmp = sharedPrefs.getBoolean("prefPresentation", getIsPresentationDisplay());

		if (tmp) {
			setIsPresentationDisplay(true);
		} else {
			setIsPresentationDisplay(false);
		}
		
		// Get prefSplitscreen
		tmp = sharedPrefs.getBoolean("prefSplitscreen", getSplitScreen());

		if (tmp) {
			setSplitScreen(true);
		} else {
			setSplitScreen(false);
		}

		// The list preference normally stores a numeric position; if parsing throws, the stored
		// text is matched against the display labels instead, so "Split = Top/Bottom" gives 2 and
		// any unknown label gives 3, the same as the default.
		try {
			setButtonsLocation(Integer.parseInt(sharedPrefs.getString("lstButtonsLocation", "" + 3)));

		} catch (Exception err) {
			String label = sharedPrefs.getString("lstButtonsLocation", "" + 3);

			if (label.equals("Top of Window")) {
				setButtonsLocation(0);
			} else if (label.equals("Bottom of Window")) {
				setButtonsLocation(1);
			} else if (label.equals("Split = Top/Bottom")) {
				setButtonsLocation(2);
			} else {
				setButtonsLocation(3);
			}
		}

		// Server address and both screen names fall back to their current values, so a device
		// without these keys keeps whatever init_values or the setters set.
		setServerIP(sharedPrefs.getString("edtPrefServerIP", getServerIP()));
		ScreenName = sharedPrefs.getString("lstPrefDisplayId", getScreenName());
		ScreenNamebtm = sharedPrefs.getString("lstPrefDisplayId2", getScreenNamebtm());
		// setHttpVideoCheck also sets IsRunningTomcat from the path suffix; the default path has
		// no ".php", so a missing key leaves the Tomcat flag true.
		setHttpVideoCheck(sharedPrefs.getString("edtPrefServerURL", "/kdssvr/video_check"));
		setHttpRecipe(sharedPrefs.getString("edtPrefRecipeURL", "/bgcrecipes/Sitecontents"));
		setHttpUpdateKDSAPKURL(sharedPrefs.getString("edtPrefUpdateKDSURL", "/kdssvr/files/Kds.apk"));
		// Parsed without a fallback: a non-numeric value throws NumberFormatException out of
		// getPrefs, and every setting read after this line keeps its previous value.
		setNoPanels(Integer.parseInt(sharedPrefs.getString("edtPrefNumColumns", "5")));
		
		// Font size labels "8.0 Dpi" to "24 Dpi"; anything else maps to 26
		String fontSize = sharedPrefs.getString("Font_Size", "12 Dpi");
		
		// Both text fields receive the same number, and getPanelText, getItemText,
		// getPanelTextName and getFlowNameSize later use that number as an array index.
		if (fontSize.equals("8.0 Dpi")) {
			PanelText = 8;
			ItemText = 8;
		}
		else if (fontSize.equals("10 Dpi")) {
			PanelText = 10;
			ItemText = 10;
		}
		else if (fontSize.equals("12 Dpi")) {
			PanelText = 12;
			ItemText = 12;
		}
		else if (fontSize.equals("14 Dpi")) {
			PanelText = 14;
			ItemText = 14;
		}
		else if (fontSize.equals("16 Dpi")) {
			PanelText = 16;
			ItemText = 16;
		}
		else if (fontSize.equals("18 Dpi")) {
			PanelText = 18;
			ItemText = 18;
		}
		else if (fontSize.equals("20 Dpi")) {
			PanelText = 20;
			ItemText = 20;
		}
		else if (fontSize.equals("22 Dpi")) {
			PanelText = 22;
			ItemText = 22;
		}
		else if (fontSize.equals("24 Dpi")) {
			PanelText = 24;
			ItemText = 24;
		}
		else {
			// Any other label, including a stored "26 Dpi", ends here.
			PanelText = 26;
			ItemText = 26;
		}
			
		// Same scheme as the buttons location: a numeric string is the position, otherwise the
		// labels Red, Blue, Yellow, Lime Green and Purple give 0 to 4 and anything else gives 5.
		try {
			setHdrColorTogoPosition(Integer.parseInt(sharedPrefs.getString("Header_TOGO", "0")));
		} catch (Exception err) {
			String label = sharedPrefs.getString("Header_TOGO", "0");
			if (label.equals("Red")) {
				setHdrColorTogoPosition(0);
			} else if (label.equals("Blue")) {
				setHdrColorTogoPosition(1);
			} else if (label.equals("Yellow")) {
				setHdrColorTogoPosition(2);
			} else if (label.equals("Lime Green")) {
				setHdrColorTogoPosition(3);
			} else if (label.equals("Purple")) {
				setHdrColorTogoPosition(4);
			} else {
				setHdrColorTogoPosition(5);
			}
		}
		
		// Default "3" is the position the label matching maps to "Lime Green".
		try {
			setHdrColorDTtogoPosition(Integer.parseInt(sharedPrefs.getString("Header_DTTOGO", "3")));
		} catch (Exception err) {
			String label = sharedPrefs.getString("Header_DTTOGO", "3");
			if (label.equals("Red")) {
				setHdrColorDTtogoPosition(0);
			} else if (label.equals("Blue")) {
				setHdrColorDTtogoPosition(1);
			} else if (label.equals("Yellow")) {
				setHdrColorDTtogoPosition(2);
			} else if (label.equals("Lime Green")) {
				setHdrColorDTtogoPosition(3);
			} else if (label.equals("Purple")) {
				setHdrColorDTtogoPosition(4);
			} else {
				setHdrColorDTtogoPosition(5);
			}
		}
		
		
		// Labels "45 dp" to "85 dp" give positions 0 to 4 and any other label 5; the default "2"
		// matches "65 dp".
		try {
			setBumpButtonLocation(Integer.parseInt(sharedPrefs.getString("Button_Size", "2")));
		} catch (Exception err) {
			String label = sharedPrefs.getString("Button_Size", "2");
			if (label.equals("45 dp")) {
				setBumpButtonLocation(0);
			} else if (label.equals("55 dp")) {
				setBumpButtonLocation(1);
			} else if (label.equals("65 dp")) {
				setBumpButtonLocation(2);
			} else if (label.equals("75 dp")) {
				setBumpButtonLocation(3);
			} else if (label.equals("85 dp")) {
				setBumpButtonLocation(4);
			} else {
				setBumpButtonLocation(5);
			}
		}

		// None of the four thresholds has a label fallback, so a non-numeric value throws and
		// stops getPrefs at that point.
		setCautionTimeSeconds(Integer.parseInt(sharedPrefs.getString("Warning_Time_Secs", "300")));
		setLateTimeSeconds(Integer.parseInt(sharedPrefs.getString("Late_Time_Secs", "420")));
		setDTCautionTimeSeconds(Integer.parseInt(sharedPrefs.getString("DT_Warning_Time_Secs", "210")));
		setDTLateTimeSeconds(Integer.parseInt(sharedPrefs.getString("DT_Late_Time_Secs", "300")));

	}

	/**
	 * Writes a fixed default set; the order matters because the emulator check and DeviceIP must
	 * be computed before the branches and assignments that read them.
	 */
	private void init_values() {
		ScreenName = "NOT-SET";
		ScreenNamebtm = "NOT-SET";
		IsValidServer = false;
		IsTestRun = false;
		IsDeviceValid = false;
		IsDeviceValidbtm = false;
		IsMessagingUp = false;
		bUseMessaging = false;
		presentationDisplay = true;
		splitScreen = false;
		twoDisplayNames = true;
		filterDtAndToGo = false;
		ScreenID = 0;
		ScreenIDbtm = 0;
		DestID = 0;
		DestIDbtm = 0;
		NoPanels = 5;
		PanelText = 12;
		ItemText = 12;
		ButtonPositions = 3;
		HdrColorTogoPosition = 0;
		HdrColorDTtogoPosition = 3;

		// Resources is fetched once for the getColor calls below.
		Resources aRes = appctx.getResources();
		// the panel colours are positions in saHeaderColorValue
		panelBumpColor = 9; // Light Blue
		panelColor = 8; // Light Green
		panelCautionColor = 2; // Yellow
		panelLateColor = 0; // Red
		panelDefColor = 5; // Orange
		toGoColor = aRes.getColor(R.color.light_blue); // Blue
		TitleBarColor = aRes.getColor(R.color.yellow);
		HdrColorTogo = aRes.getColor(R.color.light_red);
		HdrColorDefault = aRes.getColor(R.color.white);
		HdrColorDTtogo = aRes.getColor(R.color.lime);
		CautionTimeSeconds = 300;
		LateTimeSeconds = 420;
		Master = 0;
		Masterbtm = 0;
		// Computed here, so getIsRunningInEmulator returns false until init_values has run.
		IsRunningInEmulator = IsInEmulator();
		DeviceIP = getLocalIpAddress();
		ScreenIP = DeviceIP;
		macID = getMacAddress();
		macIDbtm = getMacAddress() + ":2";

		if (IsRunningInEmulator == true) {
			if (DeviceIP == null) {
				DeviceIP = "0.0.0.0";
			}
			ServerIP = "10.0.2.2";// emulator alias for the host machine
			// Only macID is replaced; macIDbtm keeps the real MAC with ":2".
			macID = "local";
		} else {
			ServerIP = "192.168.10.100";
		}
		// IsRunningTomcat is read here, not set, so when it is false these paths keep their
		// earlier values, null after construction.
		if (IsRunningTomcat == true) {
			// Tomcat web service URLs
			httpVideoCheckURL = "/kdssvr/video_check";
			httpVideoURL = "/kdssvr/video_control";
			httpTransURL = "/kdssvr/video_trans";
			httpUpdateURL = "/kdssvr/video_FB_Update";
			httpRevCenterURL = "/kdssvr/video_revcenter";
			httpBumptimeURL = "/kdssvr/bump_time";
		}
		// Assigned whatever the Tomcat flag is.
		httpRecipeURL = "/bgcrecipes/Sitecontents";
	}

	/**
	 * Looks up the hex colour string at the stored position on every call; a position outside
	 * saHeaderColorValue throws ArrayIndexOutOfBoundsException, and a string Color.parseColor
	 * cannot read throws IllegalArgumentException; the next four getters work the same way.
	 */
	public int getPanelBumpColor() {
		
		String[] stringHeaderColorValues = appctx.getResources().getStringArray(R.array.saHeaderColorValue);
		String hex = stringHeaderColorValues[panelBumpColor];
		int color = Color.parseColor(hex);
		return color;

	}
	
	public int getPanelColor() {
		
		String[] stringHeaderColorValues = appctx.getResources().getStringArray(R.array.saHeaderColorValue);
		String hex = stringHeaderColorValues[panelColor];
		int color = Color.parseColor(hex);
		return color;

	}
	
	public int getPanelDefColor() {
		
		String[] stringHeaderColorValues = appctx.getResources().getStringArray(R.array.saHeaderColorValue);
		String hex = stringHeaderColorValues[panelDefColor];
		int color = Color.parseColor(hex);
		return color;

	}
	
	public int getPanelCautionColor() {
		
		String[] stringHeaderColorValues = appctx.getResources().getStringArray(R.array.saHeaderColorValue);
		String hex = stringHeaderColorValues[panelCautionColor];
		int color = Color.parseColor(hex);
		return color;

	}
	
	public int getPanelLateColor() {
		
		String[] stringHeaderColorValues = appctx.getResources().getStringArray(R.array.saHeaderColorValue);
		String hex = stringHeaderColorValues[panelLateColor];
		int color = Color.parseColor(hex);
		return color;

	}
	
	/**
	 * These five return the stored position itself rather than the colour it resolves to.
	 */
	public int getPanelBumpColorInt() {
		
		return panelBumpColor;

	}
	
	public int getPanelColorInt() {	
		return panelColor;

	}
	
	public int getPanelDefColorInt() {
		return panelDefColor;

	}
	
	public int getPanelCautionColorInt() {
		return panelCautionColor;

	}
	
	public int getPanelLateColorInt() {
		return panelLateColor;

	}
	
	
	/**
	 * No range check is made; a bad position fails only when the matching getPanel...Color is
	 * called.
	 */
	public void setPanelBumpColor(int colorLocation) {
		panelBumpColor = colorLocation;

	}
	
	public void setPanelColor(int colorLocation) {
		 panelColor= colorLocation;

	}
	
	public void setPanelDefColor(int colorLocation) {
		 panelDefColor = colorLocation;

	}
	
	public void setPanelCautionColor(int colorLocation) {
		 panelCautionColor = colorLocation;

	}
	
	public void setPanelLateColor(int colorLocation) {
		 panelLateColor = colorLocation;

	}

	


	/**
	 * Fields init_values leaves alone, such as the DT thresholds, BumpButtonHeightLocation,
	 * displayType, posType and the update URLs, keep their current values.
	 */
	public void ResetValuesToDefault() {
		init_values();
	}

	/**
	 * Delegates to the adapter built in the single-argument constructor; the returned text comes
	 * from fetch_url.
	 */
	public String GetUrl(String urlpage) {
		return _kdsadapter.fetch_url(urlpage);
	}

	public boolean IsMessagingOnline() {

		IsMessagingUp = false;
		return IsMessagingUp;
	}

	public boolean GetUseMessaging() {
		return bUseMessaging;
	}

	public void SetUseMessaging(boolean TrueFalse) {
		bUseMessaging = TrueFalse;
	}

	/**
	 * Master and Masterbtm are ints, set to 0 by init_values; no other value is given meaning
	 * here.
	 */
	public void setIsMaster(int ismaster) {
		Master = ismaster;
	}

	public int getIsMaster() {
		return Master;
	}
	
	public void setIsMasterbtm(int ismaster) {
		Masterbtm = ismaster;
	}

	public int getIsMasterbtm() {
		return Masterbtm;
	}


	public int getButtonsLocation() {
		return ButtonPositions;
	}

	public void setButtonsLocation(int location) {
		ButtonPositions = location;
	}

	public int getHdrColorTogoLocation() {
		return HdrColorTogoPosition;
	}
	
	public void setHdrColorTogoPosition(int position) {
		HdrColorTogoPosition = position;
	}

	public int getHdrColorDTtogoLocation() {
		return HdrColorDTtogoPosition;
	}
	
	public void setHdrColorDTtogoPosition(int position) {
		HdrColorDTtogoPosition = position;
	}

	public int getBumpButtonHeightLocation() {
		return BumpButtonHeightLocation;
	}

	/**
	 * Despite the name this stores the bump button height position read from the Button_Size
	 * preference.
	 */
	public void setBumpButtonLocation(int position) {
		BumpButtonHeightLocation = position;
	}

	

	public void setCautionTimeSeconds(int caution_time_seconds) {
		CautionTimeSeconds = caution_time_seconds;
	}

	public int getCautionTimeSeconds() {
		return CautionTimeSeconds;
	}

	public void setLateTimeSeconds(int late_time_seconds) {
		LateTimeSeconds = late_time_seconds;
	}

	public int getLateTimeSeconds() {
		return LateTimeSeconds;
	}
	
	public void setDTCautionTimeSeconds(int dt_caution_time_seconds) {
		DTCautionTimeSeconds = dt_caution_time_seconds;
	}

	public int getDTCautionTimeSeconds() {
		return DTCautionTimeSeconds;
	}

	public void setDTLateTimeSeconds(int dt_late_time_seconds) {
		DTLateTimeSeconds = dt_late_time_seconds;
	}

	public int getDTLateTimeSeconds() {
		return DTLateTimeSeconds;
	}

	public int getPosType() {
		return posType;
	}

	public void setPosType(int posTypeValue) {
		posType = posTypeValue;

	}
	
	/**
	 * Compared against the DBAdapter screen-type constants by the getIs...Screen and
	 * ...AndSplitscreen checks; setPresentationInt writes the same field.
	 */
	public void setDisplayType(int display_type) {
		displayType = display_type;
	}

	public int getDisplayType() {
		return displayType;
	}
	
	public boolean getIsLargeScreen() {
		return displayType == DBAdapter.SCREENTYPE_LARGE;
	}
	
	public boolean getIsSmallScreen() {
		return displayType == DBAdapter.SCREENTYPE_SMALL;
	}
	
	/**
	 * True only when the display type is large and split screen is on;
	 * presentationDisplayAndSplitscreen applies the same test for the presentation type.
	 */
	public boolean largeScreenAndSplitscreen() {
		return (displayType == DBAdapter.SCREENTYPE_LARGE && splitScreen);
	}
	
	public boolean presentationDisplayAndSplitscreen() {
		return (displayType == DBAdapter.SCREENTYPE_PRESENTATION && splitScreen);
	}
	

	/**
	 * Reports the flag set through setIsTomCatUp; no network check is made here.
	 */
	public boolean IsWebServerOnline() {

		return (getIsTomCatUp());
	}

	/**
	 * Either match is enough: a BOARD containing "gold" or a MODEL containing "sdk" counts as an
	 * emulator.
	 */
	public boolean IsInEmulator() {
		boolean result = false;
		if (Build.BOARD.contains("gold")) {
			result = true;
		}
		if (Build.MODEL.contains("sdk")) {
			result = true;
		}
		return result;
	}

	/**
	 * Walks every interface and returns the first non-loopback IPv4 address on an interface whose
	 * display name starts with "wlan"; with no such address, or on any exception, it returns null.
	 */
	public static String getLocalIpAddress() {
		try {
			List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
			for (NetworkInterface intf : interfaces) {
				List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
				for (InetAddress addr : addrs) {
					if (!addr.isLoopbackAddress()) {
						String sAddr = addr.getHostAddress().toUpperCase(Locale.US);
						boolean isIPv4 = InetAddressUtils.isIPv4Address(sAddr);
						if (isIPv4) {
							if (intf.getDisplayName().startsWith("wlan"))
								return sAddr;
						}
					}
				}
			}
		} catch (Exception ex) {
		} // For error return nothing.
		return null;
	}

	/**
	 * Asks WifiManager for the MAC, falls back to reading the wlan0 interface when that value
	 * contains 02:00:00:00:00:00, and returns 00:00:00:00:00:01 when the result is null.
	 */
	private String getMacAddress() {
		// Wifi Mac Address:

		WifiManager wifiMan = (WifiManager) appctx.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInf = wifiMan.getConnectionInfo();
		String macAddr = wifiInf.getMacAddress();

		if (macAddr != null && macAddr.contains("02:00:00:00:00:00")) {
			macAddr = getWifiMacAddress();
			Log.i("MAC ADDRESS 2", macAddr);
		}

		// getWifiMacAddress returns "" rather than null when it finds nothing, so this fallback
		// applies only to a null from WifiInfo.
		if (macAddr == null) {
			macAddr = "00:00:00:00:00:01";
		}

		return (macAddr);

	}

	/**
	 * Finds the interface named wlan0, ignoring case, and formats its hardware address as
	 * colon-separated two-digit upper-case hex, for example bytes 0x0A and 0xFF give "0A:FF"; the
	 * Formatter treats negative bytes as unsigned.
	 */
	public static String getWifiMacAddress() {
		try {
			String interfaceName = "wlan0";
			List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
			for (NetworkInterface intf : interfaces) {
				if (!intf.getName().equalsIgnoreCase(interfaceName))
					continue;

				byte[] mac = intf.getHardwareAddress();
				if (mac == null)
					return "";

				StringBuilder buf = new StringBuilder();
				for (byte aMac : mac)
					buf.append(String.format("%02X:", aMac));

				// Removes the trailing colon left by the loop; for an empty address the buffer
				// stays empty and "" is returned.
				if (buf.length() > 0)
					buf.deleteCharAt(buf.length() - 1);
				return buf.toString();
			}
		} catch (Exception ex) {
		}
		// Reached when no interface is named wlan0 or an exception is thrown.
		return "";
	}

	/**
	 * Rejects only null and the exact string "00:00:00:00:00:00"; "local", "" and the
	 * getMacAddress fallback all count as valid.
	 */
	public boolean validMACId() {
		if (macID != null) {

			if (macID.equals("00:00:00:00:00:00")) {
				return false;
			} else
				return true;
		} else
			return false;

	}

	/**
	 * True only when ScreenIP is non-null and equal to DeviceIP; two nulls give false.
	 */
	public boolean validClient() {
		if (ScreenIP != null && ScreenIP.equals(DeviceIP)) {
			return true;
		} else
			return false;
	}

	public void setIsValidServer(boolean TrueFalse) {
		IsValidServer = TrueFalse;
	}

	public boolean getIsValidServer() {
		return IsValidServer;
	}

	
	public void setIsPresentationDisplay(boolean presentation_Display) {
		presentationDisplay = presentation_Display;
	}

	public boolean getIsPresentationDisplay() {
		return presentationDisplay;
	}
	
	public void setUsingTwoDisplayNames(boolean two) {
		twoDisplayNames =two;
	}
	
	public boolean getUsingTwoDisplayNames() {
		return twoDisplayNames;
	}
	public void setFilterDTAndToGo(boolean filter) {
		filterDtAndToGo =filter;
	}
	
	public boolean getFilterDTAndToGo() {
		return filterDtAndToGo;
	}
	
	/**
	 * Derived only from twoDisplayNames: true gives 0, false gives 1; filterDtAndToGo and posType
	 * are not consulted.
	 */
	public int getPOSSystem() {
		if(twoDisplayNames) {
			return 0;
		}
		else {
			return 1;
		}
	}
	
	/**
	 * 0 turns two display names on and the DT/to-go filter off; any other value, not just 1, does
	 * the opposite.
	 */
	public void setPOSSystem(int pos) {
		if(pos == 0) {
			//aloha
			twoDisplayNames=  true;
			filterDtAndToGo = false;
		}
		else {
			//pos360
			twoDisplayNames=  false;
			filterDtAndToGo = true;
		}
	}
		
	public void setSplitScreen(boolean SPLITSCREEN) {
		splitScreen = SPLITSCREEN;
	}

	public boolean getSplitScreen() {
		return splitScreen;
	}

	/**
	 * Encodes split screen as 1 or 0; setSplitScreenInt treats only 1 as true, so 2 turns it off.
	 */
	public int getSplitScreenInt() {
		if (splitScreen == true) {
			return 1;
		} else
			return 0;

	}

	public void setSplitScreenInt(int split) {
		if (split == 1) {
			splitScreen = true;
		} else
			splitScreen = false;

	}
	
	/**
	 * Returns displayType, the same value as getDisplayType, not the presentationDisplay flag.
	 */
	public int getPresentationInt() {
		return displayType;

	}
	
	public void setPresentationInt(int pres) {
		displayType= pres;

	}

	public void setisRunningTomcat(boolean running) {
		IsRunningTomcat = running;
	}

	public boolean getisRunningTomcat() {
		return IsRunningTomcat;
	}

	public void setscreenID(int screenID) {
		ScreenID = screenID;
	}

	public int getscreenID() {
		return ScreenID;
	}
	
	public void setscreenIDbtm(int screenID) {
		ScreenIDbtm = screenID;
	}

	public int getscreenIDbtm() {
		return ScreenIDbtm;
	}

	public int getDisplayWidth() {
		return DisplayWidth;
	}

	public int getDisplayHeight() {
		return DisplayHeight;
	}
	public void setScreenName(String screen_name) {
		ScreenName = screen_name;
	}
 
	public String getScreenName() {
		return ScreenName;
	}
	
	public void setScreenNamebtm(String screen_name) {
		ScreenNamebtm = screen_name;
	}

	public String getScreenNamebtm() {
		return ScreenNamebtm;
	}

	/**
	 * Queries the network interfaces on every call instead of returning the DeviceIP field.
	 */
	public String getDeviceIP() {

		return (getLocalIpAddress());

	}

	/**
	 * Accepts the given value when no wlan address is found or it equals DeviceIP; otherwise
	 * ScreenIP and DeviceIP are both replaced with the current wlan address, so passing B while
	 * DeviceIP is A and an address is found leaves both set to that address.
	 */
	public void setScreenIP(String screenip) {
		if (getLocalIpAddress() == null || screenip.equals(DeviceIP)) {
			ScreenIP = screenip;
		} else {
			ScreenIP = getLocalIpAddress();
			DeviceIP = ScreenIP;
		}
	}

	/**
	 * Fills ScreenIP from the interfaces on first use, and again on later calls while no address
	 * is found.
	 */
	public String getScreenIP() {
		if (ScreenIP == null) {
			ScreenIP = getLocalIpAddress();
		}
		return ScreenIP;
	}

	public void setDestID(int destID) {
		DestID = destID;
	}

	public int getDestID() {
		return DestID;
	}
	
	public void setDestIDbtm(int destID) {
		DestIDbtm = destID;
	}

	public int getDestIDbtm() {
		return DestIDbtm;
	}

	public void setServerIP(String server_ip) {
		ServerIP = server_ip;
	}

	public void setmacID(String mac_id) {
		macID = mac_id;
	}
	

	public String getmacID() {
		return macID;
	}
	
	public void setmacIDbtm(String mac_id) {
		macIDbtm = mac_id;
	}
	

	public String getmacIDbtm() {
		return macIDbtm;
	}

	public String getServerIP() {
		return ServerIP;
	}

	public void setNoPanels(int number_panels) {
		NoPanels = number_panels;
	}

	public int getNoPanels() {
		return NoPanels;
	}

	public boolean getIsRunningInEmulator() {
		return IsRunningInEmulator;
	}

	public void setItemText(int itmtext) {
		ItemText = itmtext;
	}
	
	/**
	 * The presentationDisplay flag, not displayType, chooses the presentation or small size table;
	 * ItemText is the index and the entry is parsed as an int, so an index past the table's end
	 * throws.
	 */
	public int getItemText() {
		int value;
		if(getIsPresentationDisplay()){
			String[] stringTextSizeValues = appctx.getResources().getStringArray(R.array.stringTextSizeValuesPres);
			value = Integer.parseInt( stringTextSizeValues[ItemText]);
			
		}
		else{
			String[] stringTextSizeValues = appctx.getResources().getStringArray(R.array.stringTextSizeValuesSmall);
			value = Integer.parseInt( stringTextSizeValues[ItemText]);
		}
		return value;
	}
	
	/**
	 * Returns the raw index, as getPanelTextLocation does for PanelText.
	 */
	public int getItemTextLocation() {
		return ItemText;
	}
	
	public void setPanelText(int pnltext) {
		PanelText = pnltext;
	}
	
	public int getPanelText() {
		int value;
		if(getIsPresentationDisplay()){
			String[] stringTextSizeValues = appctx.getResources().getStringArray(R.array.stringTextSizeValuesPres);
			value = Integer.parseInt( stringTextSizeValues[PanelText]);
			
		}
		else{
			String[] stringTextSizeValues = appctx.getResources().getStringArray(R.array.stringTextSizeValuesSmall);
			value = Integer.parseInt( stringTextSizeValues[PanelText]);
		}
		return value;
	}
	
	/**
	 * Returns the label, not the size, at position PanelText in the stringTextSize array.
	 */
	public String getPanelTextName() {
		String[] stringTextSizeValues = appctx.getResources().getStringArray(R.array.stringTextSize);
		String value = stringTextSizeValues[PanelText];
	
		return value;
	}

	public int getPanelTextLocation() {
		return PanelText;
	}

	




	public boolean getIsTestRun() {
		return IsTestRun;
	}

	public boolean getIsValidDest() {
		return IsDeviceValid;
	}
	public boolean getIsValidDestbtm() {
		return IsDeviceValidbtm;
	}

	/**
	 * Returns a colour position, not a colour: with thresholds 300 and 420, 100 gives panelColor,
	 * 350 panelCautionColor, 500 panelLateColor and -5 panelBumpColor; 300 exactly stays
	 * panelColor and 420 exactly gives caution, as both tests are strict.
	 */
	public int getBackGroundColor(int ordertime) {
		int bckground = panelColor;
		if (ordertime > CautionTimeSeconds) {
			if (ordertime > LateTimeSeconds) {
				bckground = panelLateColor;
			} else
				bckground = panelCautionColor;
		} else if (ordertime < 0) {
			// Only negative times reach this branch; zero gives panelColor.
			bckground = panelBumpColor;
		}
		return bckground;
	}

	public void setIsValidDest(boolean TrueFalse) {
		IsDeviceValid = TrueFalse;
	}
	public void setIsValidDestbtm(boolean TrueFalse) {
		IsDeviceValidbtm = TrueFalse;
	}

	public String getHttpVideoCheck() {
		return httpVideoCheckURL;
	}

	public String getHttpBumptime() {
		return httpBumptimeURL;
	}

	public void setHttpBumptime(String url) {
		httpBumptimeURL = url;
	}

	/**
	 * A path ending in ".php", in any case, clears IsRunningTomcat, and any other path sets it, so
	 * calling this overrides an earlier setisRunningTomcat.
	 */
	public void setHttpVideoCheck(String url) {
		this.httpVideoCheckURL = url;
		if (httpVideoCheckURL.toLowerCase().endsWith(".php")) {
			setisRunningTomcat(false);
		} else {
			setisRunningTomcat(true);
		}
	}

	public String getHttpVideo() {
		return httpVideoURL;
	}

	public void setHttpVideo(String url) {
		httpVideoURL = url;
	}
	
	/**
	 * Plain concatenation with no scheme or separator added: a server value "host" and the path
	 * "/kdssvr/video_control" give "host/kdssvr/video_control".
	 */
	public String getHttpVideoURL() {
		String url = getServerIP() + getHttpVideo();
		return url;
	}
	
	public String getHttpTrans() {
		return httpTransURL;
	}

	public void setHttpTrans(String url) {
		httpTransURL = url;
	}

	

	public String getHttpUpdate() {
		return httpUpdateURL;
	}

	public void setHttpUpdate(String url) {
		this.httpUpdateURL = url;
	}

	
	public String getHttpRevCenter() {
		return httpRevCenterURL;
	}

	public void setHttpRevCenter(String url) {
		this.httpRevCenterURL = url;
	}	
	
	public String getHttpUpdateKDSAPKURL() {
		return httpUpdateKDSAPKURL;
	}

	public void setHttpUpdateKDSAPKURL(String url) {
		this.httpUpdateKDSAPKURL = url;
	}
	
	
	public String getHttpRecipe() {
		return httpRecipeURL;
	}

	public void setHttpRecipe(String url) {
		this.httpRecipeURL = url;
	}


	/**
	 * Writes two lower-case hex digits per byte with no separators, for example 0x0A and 0xFF give
	 * "0aff", and returns the same Appendable it was given.
	 */
	public static Appendable hexEncode(byte[] buf, Appendable sb) {
		Formatter formatter = new Formatter(sb);
		for (byte aBuf : buf) {
			formatter.format("%02x", aBuf);
		}
		// Closing the Formatter also closes sb when sb is Closeable; a StringBuilder is not, so
		// the one-argument overload can still read it.
		formatter.close();
		return sb;
	}

	public static String hexEncode(byte[] buf) {
		return hexEncode(buf, new StringBuilder()).toString();
	}

	public boolean getIsTomCatUp() {

		return IsTomCatUp;
	}

	/**
	 * Set from outside this class; IsWebServerOnline reports this value.
	 */
	public void setIsTomCatUp(boolean tomCatUp) {

		IsTomCatUp = tomCatUp;
	}

	/**
	 * Callback interface to execute server responses
	 */
	  public interface OnExecuteListener
	  {
	    public void onPostExecute(String result);

	  }
	  
	  
	  /**
	   * Has the same single method as OnExecuteListener, but the two interfaces are distinct types
	   * and a listener of one cannot be passed where the other is expected.
	   */
	  public interface OnServerListener {
		  public void onPostExecute(String result);
		}
}
