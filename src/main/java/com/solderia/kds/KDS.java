/*
 * Runs the main full-screen kitchen display: it builds its own layout, refreshes a top list of
 * order panels and, on split or presentation setups, a bottom list. On create it opens the
 * database once, reads device and printer rows into lists, and for some POS types starts the TCP
 * and UDP listeners that feed incoming orders. Broadcast receivers connect outside events to the
 * screen: new-order and counter changes repost both panel lists, network changes are written to
 * the database, and a sign-in event swaps this activity for the sign-in screen. Location updates
 * are stored in shared preferences. Much of its state is held in public static fields, so other
 * classes read and change it directly.
 */
package com.solderia.kds;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.location.Location;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.crashlytics.android.core.CrashlyticsCore;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Activity that is also the listener for the TCP and UDP servers and the location client
 * callbacks, so network, location and UI events all arrive on this one object.
 *
 * Every view field stays null until setupLargeTabletColumns runs, and the fields for columns 6 and
 * up stay null after it when split screen is on.
 */
@SuppressWarnings("deprecation")
public class KDS extends Activity implements TcpServer.Listener, UdpServer.Listener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {
    public static final String INTENT_ACTION = "KDS_INTENT";
    /**
     * Holds the first KDS instance created; onCreate sets it only while it is still null, so a
     * later instance never replaces it.
     */
    private static KDS INSTANCE = null;
    /**
     * Starts empty, so the version label reads "Version: " until a value is assigned.
     */
    private static String sAppVer = "";

    public static final String SIGN_IN_EVENT = "SIGN_IN";
    public static final String SINGLE_LOCATION_UPDATE_ACTION = "LOCATION_UPDATE";

    private static final String TAG = "com.solderia.kds.KDS";
    public static boolean pos360 = false;
    ArrayList<Device> printers;

    /**
     * Shared by the static helpers and the receivers; it is created in onCreate, so any code that
     * calls into it must run after onCreate. All inserts and queries go through this field, while
     * the SQLiteDatabase they use is opened and closed through DBAdapter.getInstance(), so each
     * use sits between openDatabase and closeDatabase.
     */
    static DBAdapter db;

    ExecutorService executor;
    ExecutorService kdsexecutor;

    int buttonWidth;
    /**
     * Supplies itemFontsize, itemColor and modiferColor to both format helpers; it must be set
     * before any builder runs, or formatting throws inside the builder's try block.
     */
    public static Itemattrib itemattr;
    private static final String TOAST_MESSAGE = "com.solderia.kds.toast";
    private static final String NEW_ORDER = "com.solderia.kds.NEWORDER";
    private static final String ALARMBROAD = "com.solderia.kds.KDS.ALARM";
    private static final String ALARMCHECKFORORDER = "com.solderia.kds.KDS.ORDER";
    /**
     * Top-row pages, with screenArraybtm as the matching list for the bottom row of a split
     * screen; slot n shows index n-1. Static, so the list outlives any single activity instance
     * and is shared with other code in the process. BumpOrderToDb finds an entry by its slotNum,
     * and UpdateAfterBump reads entries by index to refill slots.
     * Replaced as a whole by postDataToSCREENTRAN after a successful read, never appended to, so
     * readers see either the old list or the complete new one. The tick listeners read the sizes
     * of both lists to decide whether to call updateTimeCount, and updatePresentationHeader
     * reports them as open-order counts.
     */
    public static ArrayList<Screen> screenArray = new ArrayList<Screen>();
    /**
     * Bottom-row pages, appended to by postDataToSCREENTRANbtm; ticketID is the key used to avoid
     * adding the same ticket twice.
     */
    public static ArrayList<Screen> screenArraybtm = new ArrayList<Screen>();
    private static final String EMPTY_STRING = "";

    /**
     * Application object whose KitVideo settings choose the layout, panel count, POS type and
     * split-screen routing; it also starts PostOrderIntentService when an order is recalled from
     * the closed-orders list. Static, so one reference is shared by every instance of the
     * activity. It starts null, and insertTicketDataIntoDatabase, runUIUpdate and the layout and
     * sizing methods all read app.KitVideo, so it must be assigned before any of them runs.
     */
    static KdsApplication app = null;
    /**
     * Static so the static insertMessageIntoTrans can parse messages without an instance.
     */
    static Gson gson;
    /**
     * Each counter has a btm twin, and the two sets must be kept apart so that top and bottom
     * refreshes don't overwrite each other's paging.
     * Highest check record id stored so far; raised only, never lowered, by
     * insertMessageIntoTrans.
	 * Reset to zero just before a settings-triggered restart.
     */
    public static int maxNumPOSTRANS = 0;
    public static int maxNumSCREENTRANS = 0;
    /**
     * Count of ticket entries, lowered by one for each successful bump.
     * The builders increment this once per page they emit, whichever row the page is for, but
     * postDataToSCREENTRAN then overwrites it with the final list size.
     */
    public static int numScreenRecords = 0;
    /**
     * Highest slot number filled by the last top-row post or by UpdateAfterBump; it is not reset
     * when the list is empty.
     */
    public static int numPostedOnScreen = 0;
    public static int maxNumPOSTRANSbtm = 0;
    public static int maxNumSCREENTRANSbtm = 0;
    /**
     * Overwritten with screenArraybtm.size() at the end of each successful bottom-row refresh.
     */
    public static int numScreenRecordsbtm = 0;
    public static int numPostedOnScreenbtm = 0;
    public static int timeRefresh = 5;
	/**
	 * Public and static; setTabletContentView resets it to 10 on every call and then passes it to
	 * the scroll view as the page count.
	 * Ten matches the ten header, layout and name slots.
	 */
    public static int maxOrdersDisplayed = 10;
    public static int maxBumpOrders = 5;


    public static boolean updataControlData = false;
	/**
	 * Set once a restart dialog is shown, so onActivityResult skips setMainTitle while the
	 * activity is about to finish.
	 */
    boolean appRestarting;

    public static boolean presentationdisplay = false;


    Display presentationDisplay;
	/**
	 * Set to true by Refresh alongside the two kitchen flags.
	 */
    public static boolean screenbumped = false;
    /**
     * Set true while a message is stored or an order is bumped; BumpOrderToDb sets it back to
     * false when it finishes.
	 * True from displayPreferences until onActivityResult finishes, marking the preferences screen
	 * as open.
     */
    public static boolean isMenuUp = false;
    public static String menuTitle = "";
    /**
     * Static copy of the top title text, so it can be read without holding the TextView.
     */
    public static String presMenuTitle = "";

    public static boolean isNormal = false;
    public static int btnsPosit = -1;
	/**
	 * The fields from here to splitscreen, plus the two presentation fields above, hold the
	 * settings captured by displayPreferences for comparison in onActivityResult.
	 */
    public static int curcolumnsetting = 5;
    public static int bumpButtonHeight = -1;
    public static boolean tmpStatusFlag = false;
    /**
     * A millisecond offset; it starts at zero, so local time is used until some other code sets
     * it.
     * Added to System.currentTimeMillis() by the timestamp helpers; an offset of -1500 makes
     * every stamp 1.5 seconds earlier.
     */
    public static long serverTimeDifferenceMilliseconds = 0;

    private static final int ACTIVITY_EDIT = 0;
    private static final int ACTIVITY_DISPLAY = 1;

    public static int presentationType;

    private boolean downloadSuccessful;
    public static boolean exitflag = false;
    WifiManager.MulticastLock multicastLock = null;

    public static boolean aloha = false;

    public static ArrayList<String> revcenter = new ArrayList<String>();
    /**
     * Gates insertMessageIntoTrans: while false, a message is parsed but nothing from it is
     * stored.
     */
    private static boolean bUsingMessaging;
    public static String messagingStatus;

    /**
     * A shared integer model; onNotice increases it by one, and the listener set in onCreate then
     * reposts both panel lists.
     * It also receives the record id of each stored message, so code holding this model
     * can see that a new ticket was saved.
     */
    public static IntChanged mIntValueModel = new IntChanged(0);

    public static boolean splitscreen;

    public static ArrayList<ReceiveStatus> receivedStatus = new ArrayList<ReceiveStatus>();

    private static final int ACTIVITY_RECIPE = 1;
    /**
     * Byte arrays parsed from the hex strings when the class loads; the status* strings further
     * down hold the same hex text.
     */
    public static byte[] STATUS_0 = hexStringToByteArray("2386000000000000000000");
    public static byte[] STATUS_2 = hexStringToByteArray("2386020000000002000000");
    public static byte[] STATUS_4 = hexStringToByteArray("2386020000000004000000");
    public static byte[] STATUS_6 = hexStringToByteArray("2386020000000006000000");
    public static byte[] STATUS_4_2 = hexStringToByteArray("238600000000000400001231313a42000b1b232a2c5337332e330a003b");
    public static ArrayList<DeviceCommunication> receiveOrders = new ArrayList<DeviceCommunication>();

    int recallNumber = 0;
	/**
	 * Set by the Refresh menu item; while it is true, further Refresh presses leave the flags
	 * alone.
	 */
    public boolean refreshPressed = false;
    public ArrayList<Screen> mostRecentBumped = new ArrayList<Screen>();
    public ArrayList<Screen> mostRecentBumpedbtm = new ArrayList<Screen>();
    /**
     * Reset to 0 at the end of every completed bump.
     * Starting offset for bottom-row slot numbering; the top row overwrites its copy of this
     * value, so only the bottom row depends on it.
     */
    int ScreenIndex = 0;

    TcpServer ts;
    TcpServer ts9101;
    UdpServer us;
    long id = 0;
    final Handler handler = new Handler();
    private static String status42AndroidOnly = "238600000000000400001231313a42000b1b232a2c5337332e330a003b";
    private static String status0 = "2386000000000000000000";
    private static String status2 = "2386020000000002000000";
    private static String status4 = "2386020000000004000000";
    private static String status6 = "2386020000000006000000";

    /**
     * Lower-cased with Locale.US so the result doesn't change with the device's default locale.
     */
    private static String printDataCommand = "1B1D03040000".toLowerCase(Locale.US);
    private static String initializeETBCommand = "1B1E4500".toLowerCase(Locale.US);
    private static String updateETBCommand = "17";
    private static String endCommand = "1717";
    private static String inquireStatusCommand = "1B0601".toLowerCase(Locale.US);
    private static String initializeProcessingCommand = "1B1D03030000".toLowerCase(Locale.US);
    private static String androidInitialize = "1B232A0A00".toLowerCase(Locale.US);

    public static float panelText;

    /**
     * Slot header containers, used only when a top-row slot is cleared.
     */
    LinearLayout header1layout;
    LinearLayout header2layout;
    LinearLayout header3layout;
    LinearLayout header4layout;
    LinearLayout header5layout;
    LinearLayout header6layout;
    LinearLayout header7layout;
    LinearLayout header8layout;
    LinearLayout header9layout;
    /**
     * Views for slots 9 and 10, which UpdateAfterBump fills only when five panels are configured.
     */
    LinearLayout header10layout;
    LinearLayout header1layoutbtm;
    LinearLayout header2layoutbtm;
    LinearLayout header3layoutbtm;
    LinearLayout header4layoutbtm;
    LinearLayout header5layoutbtm;
    LinearLayout header6layoutbtm;
    LinearLayout header7layoutbtm;
    LinearLayout header8layoutbtm;
    LinearLayout header9layoutbtm;
    LinearLayout header10layoutbtm;
    /**
     * layoutN is the whole column container that receives the computed width; headerNlayout is
     * only looked up here.
     */
    LinearLayout layout1;
    LinearLayout layout2;
    LinearLayout layout3;
    LinearLayout layout4;
    LinearLayout layout5;
    LinearLayout layout6;
    LinearLayout layout7;
    LinearLayout layout8;
    LinearLayout layout9;
    LinearLayout layout10;
    // scroll view
	// HoriztalScrollViews
	/**
	 * Bound only on non-large screens in setTabletContentView; on large screens it keeps whatever
	 * value it had before.
	 */
    CustomHorizontalScrollView hsvw;
    CustomHorizontalScrollView hsvwbtm;

    /**
     * One timer per column, matched to the name and order-detail view with the same number; top
     * slot n uses chroTimen and bottom slot n uses chroTimenbtm, matched by the switch statements.
     */
    Chronometer chroTime1;
    Chronometer chroTime2;
    Chronometer chroTime3;
    Chronometer chroTime4;
    Chronometer chroTime5;
    Chronometer chroTime6;
    Chronometer chroTime7;
    Chronometer chroTime8;
    Chronometer chroTime9;
    Chronometer chroTime10;
    Chronometer chroTime11;
    Chronometer chroTime12;
    /**
     * Timer for the bottom half of a split screen; may be null, so it is checked before being
     * compared.
     */
    Chronometer chroTime1btm;
    Chronometer chroTime2btm;
    Chronometer chroTime3btm;
    Chronometer chroTime4btm;
    Chronometer chroTime5btm;
    Chronometer chroTime6btm;
    Chronometer chroTime7btm;
    Chronometer chroTime8btm;
    Chronometer chroTime9btm;
    Chronometer chroTime10btm;
    Chronometer chroTime11btm;
    Chronometer chroTime12btm;
	/**
	 * All ten date views are bound unconditionally, whatever the panel count, so every layout used
	 * must contain textDate1 to textDate10.
     * Date labels exist only for the top row and are passed only to the clearing call.
	 */
    TextView textNameDate1;
    TextView textName1;
	/**
	 * Detail slots 1 to 8 are bound in every setTabletColumns call, while 9 and 10 are bound only
	 * when the panel count is at least 5.
     * The number in each name is the column it belongs to; date views go up to 10 while name and
     * order-detail views go up to 12.
     * Slot bodies; orderDetail1 also serves as the measuring reference for line width and text
     * size for every page, whichever slot it ends up in. It must already be laid out, because a
     * zero width makes every measured item count as two lines.
	 */
    TextView orderDetail1;
    TextView orderDetail1btm;
    TextView textNameDate2;
    TextView textName2;
    TextView orderDetail2;
    TextView orderDetail2btm;
    TextView textNameDate3;
    TextView textName3;
    TextView orderDetail3;
    TextView orderDetail3btm;
    TextView textNameDate4;
    TextView textName4;
    TextView orderDetail4;
    TextView orderDetail4btm;
    TextView textNameDate5;
    TextView textName5;
    TextView orderDetail5;
    TextView orderDetail5btm;
    TextView textNameDate6;
    TextView textName6;
    TextView orderDetail6;
    TextView orderDetail6btm;
    TextView textNameDate7;
    TextView textName7;
    TextView orderDetail7;
    TextView orderDetail7btm;
    TextView textNameDate8;
    TextView textName8;
    TextView orderDetail8;
    TextView orderDetail8btm;
    TextView textNameDate9;
    TextView textName9;
    TextView orderDetail9;
    TextView orderDetail9btm;
    TextView textNameDate10;
    TextView textName10;
    TextView orderDetail10;
    TextView orderDetail10btm;
    TextView textName11;
    TextView orderDetail11;
    TextView orderDetail11btm;
    TextView textName12;
    TextView orderDetail12;
    TextView orderDetail12btm;

    TextView textName1btm;
    TextView textName2btm;
    TextView textName3btm;
    TextView textName4btm;
    TextView textName5btm;
    TextView textName6btm;
    TextView textName7btm;
    TextView textName8btm;
    TextView textName9btm;
    TextView textName10btm;
    TextView textName11btm;
    TextView textName12btm;

    ArrayList<Device> kds;

	//prevent double bump clicks on a header
    /**
     * Starts at zero, so any time-based check against it sees a very large gap until the first
     * value is stored.
     */
    private long lastBump = 0;

	/**
	 * Both are filled by startAlarm and kept in fields after the repeating alarm is registered.
	 */
    AlarmManager am;
    PendingIntent pi;
    public int screenID;
	/**
	 * Cleared together with kitchenTransBtmFlag when Refresh is pressed for the first time.
	 */
    boolean kitchenTransFlag;
    boolean kitchenTransBtmFlag;

    TextView currentOrdersTop;
    TextView totalOrders;
    TextView currentOrdersBtm;

    AlarmManager amOrder;
    PendingIntent piOrder;

    /**
     * Screen height in pixels; getColumnHeight halves it when on a presentation display.
     */
    int height;
    int width;
    /**
     * Number of item lines one Screen may hold before the order continues on another Screen; the
     * Leaf builder lowers it per ticket for extra header lines. getAlohaOrder breaks to a new
     * Screen when this is reached or exceeded.
	 * Zero means not yet measured; getNumberOfTextViewColumns computes it only while it is still
	 * zero.
     */
    public int maxLineCount;
    /**
     * Overwritten with the current pixel width of orderDetail1 before each item is measured, so
     * any value set elsewhere is replaced.
     */
    public int maxLineWidth;
    TextView presentationTitle;
    TextView presentationTitleBtm;
    TextView presentationVersion;

    /**
     * Stays null when Play services are not available, because onCreate builds it only on a
     * SUCCESS result.
     */
    private GoogleApiClient mGoogleApiClient;
    private LocationRequest mLocationRequest;
    PendingIntent locationIntent;


    /**
     * Starts location updates once the Play services client connects. If neither fine nor coarse
     * location is granted, it requests fine location with request code 1 and returns without
     * starting updates.
     */
    public void onConnected(Bundle bundle) {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        } else {
            // A new request is built on each connect, so an earlier request object is never
            // reused.
            mLocationRequest = LocationRequest.create();

            mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            // 1800000 ms is a 30-minute interval between updates.
            mLocationRequest.setInterval(1800000);

            // Updates are delivered to onLocationChanged, because this activity is passed as the
            // listener.
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.i(TAG, "GoogleApiClient connection has been suspend");
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.i(TAG, "GoogleApiClient connection has failed");
    }

    /**
     * Keeps only the latest fix, saving latitude and longitude as decimal strings and overwriting
     * the last pair; a null location is ignored.
     */
    public void onLocationChanged(Location location) {
        if (location != null) {
            // Private mode, so only this app can read the file.
            SharedPreferences sharedPreferences = getSharedPreferences("LocationPreferences", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("Latitude", Double.toString(location.getLatitude()));
            editor.putString("Longitude", Double.toString(location.getLongitude()));
            // commit writes at once and blocks until the write ends, so the values exist as soon
            // as this returns.
            editor.commit();
        }
    }


    /**
     * Setup order matters here: the database and device info are loaded, the layout is set, and
     * only after that are the device lists read and the network listeners started, so that
     * incoming data finds the views in place.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Allowing everything on the main thread lets the database and network calls made from UI
        // callbacks run without a strict-mode penalty.
        StrictMode.ThreadPolicy policy =
                new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        bUsingMessaging = false;
        messagingStatus = "";
        // Two single-thread executors, so tasks on each run one at a time in the order they were
        // sent.
        executor = Executors.newSingleThreadExecutor();
        kdsexecutor = Executors.newSingleThreadExecutor();

        // Each change to the shared counter reposts the top panel data, first the transaction list
        // and then the screen in the current isNormal mode.
        mIntValueModel.setListener(new IntChanged.IntValueStoreListener() {
            @Override
            public void onValueChanged(int newValue) {
                postDataToSCREENTRAN();
                postDataToSCREEN(isNormal);
            }
        });

        KdsApplication.KitVideo = new VideoConf(this);

        // Opening and closing once checks that the database is there; any failure is swallowed and
        // setup goes on.
        try {
            db = new DBAdapter();
            DBAdapter.getInstance().openDatabase();
            DBAdapter.getInstance().closeDatabase();
        } catch (Exception e) {
        }

        loadDeviceInformation();


        exitflag = false;

        kitchenTransFlag = false;
        kitchenTransBtmFlag = false;
        appRestarting = false;

        app = (KdsApplication) getApplicationContext();

        if (INSTANCE == null)
            INSTANCE = this;

        // If the package lookup fails, a fixed label is used as the version text.
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo("com.solderia.kds", 0);
            sAppVer = packageInfo.versionName;
        } catch (Exception e) {
            sAppVer = "KDS 1.x";
        }

        // serializeNulls keeps null fields in the JSON output and doesn't drop them.
        gson = new GsonBuilder().serializeNulls().create();


        itemattr = new Itemattrib();

        setTabletContentView();
        startAlarm();

        // Device lists and the TCP and UDP listeners start only for POS types 2, 3 and 5; for any
        // other type the screen runs without them.
        if (KdsApplication.KitVideo.getPosType() == DBAdapter.USE_BOTH || KdsApplication.KitVideo.getPosType() == DBAdapter.USE_WITHOUT_BOH || KdsApplication.KitVideo.getPosType() == DBAdapter.USE_AS_PRINTER) {
            getKDSScreens();
            getPrinters();
            startTcp();
            startUdp();
        }


        // If the platform has no action_bar_title view, the lookup returns 0, findViewById gives
        // null, and the exception thrown on setTypeface is caught, so the default font stays.
        try {
            int titleId = getResources().getIdentifier("action_bar_title", "id", "android");
            TextView titleView = (TextView) findViewById(titleId);
            Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf");
            titleView.setTypeface(tf);
        } catch (Exception Ex) {
        }


        checkIfNeedToShowHelpDocument();

        // The client is built here only when Play services report SUCCESS; the location callbacks
        // above depend on it.
        if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS) {
            /* Set the mGoogleApiClient to use location services */
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                                                  .addApi(LocationServices.API)
                                                  .addConnectionCallbacks(this)
                                                  .addOnConnectionFailedListener(this)
                                                  .build();
        }

    }

    /**
     * Replaces kds with one Device for each row from getAllKDS. The first row is read before the
     * loop and the loop reads the rest, so every row is added once.
     */
    public void getKDSScreens() {
        kds = new ArrayList<Device>();
        SQLiteDatabase mDatabase = DBAdapter.getInstance().openDatabase();
        try {
            Cursor cpos = db.getAllKDS(mDatabase);
            // On an empty result moveToFirst fails and the next read throws; the catch then leaves
            // kds as an empty list and not null.
            cpos.moveToFirst();
            Device device = new Device();
            device.id = cpos.getInt(cpos.getColumnIndex("_id"));
            device.deviceIP = cpos.getString(cpos.getColumnIndex("deviceIP"));
            device.deviceName = cpos.getString(cpos.getColumnIndex("deviceName"));
            device.deviceType = cpos.getInt(cpos.getColumnIndex("deviceType"));


            kds.add(device);


            // A failure part way through stops the loop but keeps the devices already added.
            while (cpos.moveToNext()) {
                Device devicex = new Device();
                devicex.id = cpos.getInt(cpos.getColumnIndex("_id"));
                devicex.deviceIP = cpos.getString(cpos.getColumnIndex("deviceIP"));
                devicex.deviceName = cpos.getString(cpos.getColumnIndex("deviceName"));
                devicex.deviceType = cpos.getInt(cpos.getColumnIndex("deviceType"));


                kds.add(devicex);


            }
        } catch (Exception e1) {

        }
        // Closed whether or not the reads worked, because the catch above swallows all errors.
        DBAdapter.getInstance().closeDatabase();
    }

    /**
     * Builds printers from two queries, first the Star rows and then the Epson rows, into one
     * list. Each query has its own try, so an empty or failing first query doesn't stop the
     * second.
     */
    public void getPrinters() {
        printers = new ArrayList<Device>();
        SQLiteDatabase mDatabase = DBAdapter.getInstance().openDatabase();
        try {
            Cursor cpos = db.getAllStarPrinters(mDatabase);
            cpos.moveToFirst();
            Device device = new Device();
            device.id = cpos.getInt(cpos.getColumnIndex("_id"));
            device.deviceIP = cpos.getString(cpos.getColumnIndex("deviceIP"));
            device.deviceName = cpos.getString(cpos.getColumnIndex("deviceName"));
            device.deviceType = cpos.getInt(cpos.getColumnIndex("deviceType"));


            printers.add(device);


            while (cpos.moveToNext()) {
                Device devicex = new Device();
                devicex.id = cpos.getInt(cpos.getColumnIndex("_id"));
                devicex.deviceIP = cpos.getString(cpos.getColumnIndex("deviceIP"));
                devicex.deviceName = cpos.getString(cpos.getColumnIndex("deviceName"));
                devicex.deviceType = cpos.getInt(cpos.getColumnIndex("deviceType"));
                printers.add(devicex);


            }
        } catch (Exception e1) {

        }
        // Reuses the same open database handle; it is closed only once, after both queries.
        try {
            Cursor cpos = db.getAllEpsonPrinters(mDatabase);
            cpos.moveToFirst();
            Device device = new Device();
            device.id = cpos.getInt(cpos.getColumnIndex("_id"));
            device.deviceIP = cpos.getString(cpos.getColumnIndex("deviceIP"));
            device.deviceName = cpos.getString(cpos.getColumnIndex("deviceName"));
            device.deviceType = cpos.getInt(cpos.getColumnIndex("deviceType"));


            printers.add(device);


            while (cpos.moveToNext()) {
                Device devicex = new Device();
                devicex.id = cpos.getInt(cpos.getColumnIndex("_id"));
                devicex.deviceIP = cpos.getString(cpos.getColumnIndex("deviceIP"));
                devicex.deviceName = cpos.getString(cpos.getColumnIndex("deviceName"));
                devicex.deviceType = cpos.getInt(cpos.getColumnIndex("deviceType"));


                printers.add(devicex);


            }
        } catch (Exception e1) {

        }

        DBAdapter.getInstance().closeDatabase();

    }

    /**
     * Sets exitflag to true so that other code can see the screen has left the foreground, and
     * unregisters all four receivers. Each one must have been registered before this point,
     * because Android throws when it is asked to unregister a receiver that is not registered.
     */
    @Override
    protected void onPause() {
        super.onPause();
        exitflag = true;

        // onNotice and signIn are local-broadcast receivers, so they are unregistered through
        // LocalBroadcastManager and not through the activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(onNotice);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(signIn);
        unregisterReceiver(toastMessage);
        unregisterReceiver(mConnectivityReceiver);


    }

    /**
     * Writes a line about the network state to the database on each connectivity broadcast. It
     * gives "Connected to" plus the Wi-Fi SSID when an active network is available, and "Not
     * Connected!" otherwise.
     */
    private final BroadcastReceiver mConnectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                ConnectivityManager cm = (ConnectivityManager) KDS.this.getSystemService(CONNECTIVITY_SERVICE);

                NetworkInfo netInfo = cm.getActiveNetworkInfo();

                // Setup WifiManager
                WifiManager wifiMgr = (WifiManager) KDS.this.getApplicationContext().getSystemService(WIFI_SERVICE);
                WifiInfo wifiInfo = wifiMgr.getConnectionInfo();

                String networkName;
                // Only the active network is checked, yet the label always uses the Wi-Fi SSID, so
                // on a non-Wi-Fi network the SSID text is whatever WifiManager reports.
                if (netInfo != null && netInfo.isAvailable()) {
                    networkName = "Connected to " + wifiInfo.getSSID();
                } else {
                    networkName = "Not Connected!";
                }

                // Any error, such as a null ConnectivityManager or a database failure, is
                // swallowed, so a network change never crashes the screen.
                db.insertPOS_Printer_Data_Record(networkName);
            } catch (Exception ex) {
            }
        }
    };

    /**
     * Shows the "toast" string extra as a long toast; a missing extra gives null text.
     */
    private BroadcastReceiver toastMessage = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // extract our message from intent
            String toast = intent.getStringExtra("toast");
            Toast.makeText(KDS.this, toast, Toast.LENGTH_LONG).show();
        }
    };
    /**
     * Handles a to-go order: it bumps the shared counter so the panels repost, then opens the
     * to-go dialog with the order text and transaction number.
     */
    private BroadcastReceiver onNotice = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // extract our message from intent
            String order = intent.getStringExtra("order");
            // Read, add one and set: if the value is 4 it becomes 5, and that change starts the
            // repost in the onCreate listener.
            int value = mIntValueModel.getValue();
            ++value;

            mIntValueModel.setValue(value);

            // The "trans" extra must be a decimal integer string; a missing or non-numeric value
            // throws here, and the dialog is not shown.
            int transNumber = Integer.valueOf(intent.getStringExtra("trans"));

            Dialogs.showToGoOrderDialog(KDS.this, "To Go Order", order, transNumber);
        }
    };

    /**
     * Refreshes the top panels on every new order, and the bottom panels too when the setup uses
     * them.
     */
    private BroadcastReceiver newOrder = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            postDataToSCREENTRAN();
            postDataToSCREEN(isNormal);
            // The bottom row is refreshed only when both presentation display and split screen are
            // on; if either is off, only the top row changes.
            if (app.KitVideo.getIsPresentationDisplay()) {
                if (app.KitVideo.getSplitScreen()) {
                    postDataToSCREENTRANbtm();
                    postDataToSCREENbtm(isNormal);
                }
            }


        }
    };


    /**
     * Returns to sign-in by finishing this activity and then starting SignIn, so this screen is
     * not left on the back stack.
     */
    private BroadcastReceiver signIn = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            Intent startAct = new Intent(KDS.this, SignIn.class);
            // finish only marks the activity to close, so startActivity still runs from this
            // context.
            finish();
            startActivity(startAct);
        }
    };

    boolean ios = true;
    /**
     * Scrolls the top scroll view when an order-detail panel is tapped. The panel ids act as jump
     * targets: one goes fully left, one fully right, and one to a fixed offset, and which id does
     * what depends on whether five panels are set.
     */
    private View.OnClickListener handleOrderDetailClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int scrollPosit;
            CustomHorizontalScrollView scrollView = hsvw;
            // The tapped panel's width is the step size, so the offset assumes all panels are the
            // same width.
            int pgWidth = view.getWidth();
            int panels = KdsApplication.KitVideo.getNoPanels();
            // With five panels, detail 5 goes fully right, detail 4 jumps to five panel widths,
            // and detail 6 goes fully left.
            if (panels == 5) {
                switch (view.getId()) {
                    case R.id.orderDetail5:
                        if (panels != 4) {
                            scrollView.fullRight();
                        }
                        break;
                    case R.id.orderDetail4:
                        // With 300-pixel panels this is 300 * 5 = 1500, so the view scrolls to x =
                        // 1500 and y = 0.
                        scrollPosit = pgWidth * 5;
                        scrollView.scrollTo(scrollPosit, 0);
                        break;
                    case R.id.orderDetail6:
                        scrollView.fullLeft();
                        break;
                }
            } else {

                // With any other panel count, detail 5 goes fully left, detail 3 jumps to five
                // widths, and detail 4 goes fully right; any other id does nothing.
                switch (view.getId()) {

                    case R.id.orderDetail5:
                        scrollView.fullLeft();
                        break;
                    case R.id.orderDetail3:
                        // Same five-width jump as above; for example, 240-pixel panels give x =
                        // 1200.
                        scrollPosit = pgWidth * 5;
                        scrollView.scrollTo(scrollPosit, 0);
                        break;
                    case R.id.orderDetail4:
                        scrollView.fullRight();
                        break;
                }
            }
        }
    };


    @Override
    protected void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(newOrder);
        try {
            if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS) {
                mGoogleApiClient.disconnect();
            }
        } catch (Exception E) {
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        exitflag = false;
        try {
            if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS) {
                mGoogleApiClient.connect();
            }
        } catch (Exception E) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        lastBump = 0;
        LocalBroadcastManager.getInstance(this).registerReceiver(newOrder, new IntentFilter(NEW_ORDER));
        LocalBroadcastManager.getInstance(this).registerReceiver(signIn, new IntentFilter(SIGN_IN_EVENT));
        LocalBroadcastManager.getInstance(this).registerReceiver(onNotice, new IntentFilter(KdsApplication.NOTIFY));
        registerReceiver(mConnectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        exitflag = false;

        if (!appRestarting) {
            setMainTitle();
        }

        registerReceiver(toastMessage, new IntentFilter(TOAST_MESSAGE));
        if (maxLineCount > 0){
            updateScreen();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        stopServers();
    }

    public void stopServers() {
        if (ts != null) {
            ts.removeTcpServerListener(this);
            ts.stop();
        }

        if (ts9101 != null) {
            ts9101.removeTcpServerListener(this);
            ts9101.stop();
        }

        if (us != null) {
            us.removeUdpServerListener(this);
            us.stop();
        }
        try {
            if (multicastLock != null) {
                multicastLock.release();
                multicastLock = null;
            }
        } catch (Exception e) {
        }
    }

    public void startUdp() {
        WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        multicastLock = wm.createMulticastLock("multicastLock");
        multicastLock.setReferenceCounted(true);
        multicastLock.acquire();

        // setup udp socket

        int port = 22222;

        if (us != null) {
            us.removeUdpServerListener(this);
            us.stop();

            us = new UdpServer();
            us.setPort(port);
            us.addUdpServerListener(this);
            us.start();
        } else {
            us = new UdpServer();
            us.setPort(port);
            us.addUdpServerListener(this);
            us.start();
        }
    }

    public void startTcp() {

        int tcpport = 9100;
        if (ts != null) {
            ts.removeTcpServerListener(this);
            ts.stop();
        }

        ts = new TcpServer();
        ts.setPort(tcpport);
        ts.setExecutor(null);
        ts.addTcpServerListener(this);
        ts.start();

        tcpport = 9101;

        if (ts9101 != null) {
            ts9101.removeTcpServerListener(this);
            ts9101.stop();
        }

        ts9101 = new TcpServer();
        ts9101.setPort(tcpport);
        ts9101.setExecutor(null);
        ts9101.addTcpServerListener(this);
        ts9101.start();
    }

    // Answers printer discovery broadcasts with this screen's network data
    @Override
    public void packetReceived(UdpServer.Event evt) {

        StringBuilder sb = new StringBuilder();
        for (byte b : evt.getPacketAsBytes()) {
            sb.append(String.format("%02X", b));
        }


        try {
            String androidResponsePart1 = "5354525F4243415354000000000000005253312E302E3100012E00220074008A012C0052494642442D484530372F30380000000056332E322E30000056312E302E30000056312E302E3000003100";

            String hexString = VideoConf.getWifiMacAddress();

            hexString = hexString.replaceAll(":", "");

            String androidResponsePart2 = "00000000";
            String androidResponsePart3 = "44484350000000000000000000000000FFFFFF00C0A814FE0016300000000000000000000000000030003000310000A253746172000000000000000000000000000000000000000000000000000000005354415200000000000000000000000000000000000000000000000000000000535037343220285354522D30303129000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000005052494E544552000000000000000000000000000000000000000000000000000002";

            String ip = KdsApplication.KitVideo.getScreenIP();
            String[] parts = ip.split("\\.");
            String ipHex = GetOctet(parts[0]) + GetOctet(parts[1]) + GetOctet(parts[2]) + GetOctet(parts[3]);

            UdpResponse star = new UdpResponse();
            byte[] data = star.SetNetworkandGetData(KdsApplication.KitVideo.getScreenIP(), "255.255.255.0", "192.0.0.1", KdsApplication.KitVideo.getmacID());
            Utilities.hexStringToByteArray((androidResponsePart1 + KdsApplication.KitVideo.getmacID().replace(":", "").toUpperCase(Locale.US) + androidResponsePart2 + ipHex.toUpperCase(Locale.US) + androidResponsePart3).toLowerCase(Locale.US));

            try {
                CrashlyticsCore.getInstance().log("UDP::Received " + evt.getPacket().getAddress().toString() + " " + sb.toString());
            } catch (Exception e) {
            }

            StringBuilder hexa = new StringBuilder();
            for (byte a : data) {
                hexa.append(String.format("%02X", a));
            }
            Log.i("Response", hexa.toString());

            try {
                CrashlyticsCore.getInstance().log("UDP::Response : " + hexa.toString());
            } catch (Exception e) {
            }

            DatagramPacket pack = evt.getPacket();
            DatagramPacket dp = new DatagramPacket(data, data.length, pack.getSocketAddress());
            evt.send(dp);
        } catch (IOException e1) {
            e1.printStackTrace();
        }
    }

    private String GetOctet(String oct) {
        int o = Integer.parseInt(oct);
        String r = "";
        if (o < 16) {
            r = "0";
        }
        return r + Integer.toHexString(o);
    }

    @Override
    public void socketReceived(TcpServer.Event evt) {

        Socket socket = evt.getSocket();
        String ipaddr = socket.getInetAddress().toString();
        int port = socket.getLocalPort();
        try {
            try {
                DeviceCommunication currentStatus = null;
                String logText = "IP: " + ipaddr + ":" + port;
                ArrayList<ByteArrayOutputStream> responses = new ArrayList<ByteArrayOutputStream>();
                if(socket.getLocalPort() != 9101) {
                    try {
                        int i;
                        OutputStream os = socket.getOutputStream();
                        DeviceCommunication currentDeviceCommunication = null;
                        boolean updated = false;
                        for (i = 0; i < receiveOrders.size(); i++) {
                            if (receiveOrders.get(i).ipAddress.contentEquals(socket.getInetAddress().toString())) {
                                currentDeviceCommunication = new DeviceCommunication(socket.getInetAddress().toString());
                                receiveOrders.set(i, currentDeviceCommunication);
                                updated = true;
                            }
                        }
                        if (!updated) {
                            currentDeviceCommunication = new DeviceCommunication(socket.getInetAddress().toString());
                            receiveOrders.add(currentDeviceCommunication);
                        }
                        InputStream in = socket.getInputStream();
                        ByteArrayOutputStream baos;
                        ByteArrayOutputStream baos2;
                        baos = new ByteArrayOutputStream();
                        os.write(STATUS_4);
                        os.flush();
                        try {
                            Thread.sleep(75);
                        } catch (Exception E) {

                        }
                        boolean startProcessing = false;
                        byte[] buffer = new byte[1024];
                        int read;
                        String ustring;
                        while ((read = in.read(buffer, 0, buffer.length)) >= 0) {
                            baos.write(buffer, 0, read);
                            baos2 = new ByteArrayOutputStream();
                            baos2.write(buffer, 0, read);
                            ustring = VideoConf.hexEncode(baos2.toByteArray());
                            if ((ustring.contains(printDataCommand) && startProcessing) || (ustring.contains(printDataCommand) && ustring.contains(initializeProcessingCommand)) || (ustring.contains(endCommand) && ustring.contains(printDataCommand))) {
                                currentDeviceCommunication.status = 3;
                                for (i = 0; i < receiveOrders.size(); i++) {
                                    if (receiveOrders.get(i).ipAddress.contentEquals(socket.getInetAddress().toString())) {
                                        receiveOrders.set(i, currentDeviceCommunication);
                                    }
                                }
                                try {
                                    Thread.sleep(300);
                                } catch (Exception e) {
                                }
                                os.write(STATUS_2);
                                os.flush();
                                try {
                                    Thread.sleep(20);
                                } catch (Exception e) {
                                }
                                os.write(STATUS_4);
                                os.flush();
                            } else {
                                if (ustring.contains(initializeProcessingCommand)) {
                                    startProcessing = true;
                                }
                                List<String> tcpResponses = currentDeviceCommunication.getTcpResponse(ustring);
                                if (tcpResponses != null) {
                                    if (tcpResponses.size() > 0) {
                                        for (int c = 0; c < tcpResponses.size(); c++) {
                                            if (ustring.contains(inquireStatusCommand)) {
                                                currentDeviceCommunication.status = 2;
                                                for (int x = 0; x < receiveOrders.size(); x++) {
                                                    if (receiveOrders.get(x).ipAddress.contentEquals(socket.getInetAddress().toString())) {
                                                        receiveOrders.set(x, currentDeviceCommunication);
                                                    }
                                                }
                                            }
                                            os.write(hexStringToByteArray(tcpResponses.get(c)));
                                            os.flush();
                                        }
                                    } else {
                                        os.write(STATUS_4);
                                        os.flush();
                                    }
                                } else {
                                    os.write(STATUS_4);
                                    os.flush();
                                }

                            }
                        }

                        if (baos.size() > 0) {
                            responses.add(baos);
                        }

                        for (i = 0; i < responses.size(); i++) {
                            Log.i(logText, new String(responses.get(i).toByteArray(), "UTF-8"));
                            Log.i(logText, VideoConf.hexEncode(responses.get(i).toByteArray()));
                            AsyncParseSquareOrder parser = new AsyncParseSquareOrder();
                            parser.execute(responses.get(i).toByteArray());
                        }
                    } catch (IOException E) {
                        E.printStackTrace();
                    } finally {
                        try {
                            socket.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }else{
                    // Port 9101 only answers status queries
                    try{
                        currentStatus = null;
                        currentStatus = DeviceCommunication.findCurrentStatusForIpAddress(socket.getInetAddress().toString(),receiveOrders);
                        if(currentStatus == null){
                            currentStatus = new DeviceCommunication(socket.getInetAddress().toString());
                        }
                        OutputStream os = socket.getOutputStream();
                        InputStream in = socket.getInputStream();
                        byte[] buffer = new byte[1024];
                        int read;
                        while ((read = in.read(buffer, 0, buffer.length)) != -1) {
                            String readbyte = currentStatus.getTcpResponse9101();
                            os.write(hexStringToByteArray(readbyte));
                            os.flush();
                        }
                    }catch(Exception e){

                    }

                }
            }catch(Exception e2){
                e2.printStackTrace();
                Log.e("TCP E: " + ipaddr, String.valueOf(e2.getLocalizedMessage()));
            }
        } finally {
            try {
                evt.getSocket().close();
            } catch (IOException e) {
                e.printStackTrace();
                Log.e("TCP Exception: " + ipaddr, String.valueOf(e.getLocalizedMessage()));
            }
        }
    }



    public static void printerResponse(String logText, OutputStream os, byte[] response) {
        try {
            Log.i(logText + " Send Packet", VideoConf.hexEncode(response));
            os.write(response);
            Log.i(logText + " Packet Sent", VideoConf.hexEncode(response));
        } catch (Exception e) {
            Log.i(logText + " Send Packet", String.valueOf(e.getLocalizedMessage()));
        }

    }

    public static byte[] hexStringToByteArray(String s) {
        int len = s.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                    + Character.digit(s.charAt(i + 1), 16));
        }
        return data;
    }

    public void sendPing() {
        Intent newIntent = new Intent(this, PostOrderIntentService.class);
        newIntent.putExtra("PostOrderType", "Ping");
        app.startService(newIntent);
    }

    public static int getSignalStrength() {
        int level = -1;
        try {
            WifiManager wifimanager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
            int numberOfLevels = 100;
            WifiInfo wifiInfo = wifimanager.getConnectionInfo();
            level = WifiManager.calculateSignalLevel(wifiInfo.getRssi(), numberOfLevels);
        } catch (Exception e) {
        }
        return level;
    }

    public void updateScreen() {


        Intent intent = new Intent(NEW_ORDER);
        LocalBroadcastManager broadcaster = LocalBroadcastManager.getInstance(this);
        broadcaster.sendBroadcast(intent);


    }

    public void insertTicketDataIntoDatabaseSquare(ArrayList<TicketItem> itemlist, long orderID, String order_Type, String employeeName, String ordertime, String currentTime) {

        DBAdapter.getInstance().openDatabase();

        List<Item> newItems = new ArrayList<Item>();
        for (int i = 0; i < itemlist.size(); i++) {
            TicketItem ticketItem = itemlist.get(i);
            db.insertPOSTRANS_ITEMS_SQUARE(orderID, ticketItem.qty, ticketItem.item);
            newItems.add(new Item(ticketItem));
        }

        if (KdsApplication.KitVideo.getIsPresentationDisplay() && KdsApplication.KitVideo.getSplitScreen()) {
            if (!order_Type.toLowerCase(Locale.US).contains("dt") && !order_Type.toLowerCase(Locale.US).contains("togo") && !order_Type.toLowerCase(Locale.US).contains("to go")) {
                db.insertPOSTRANSSquareRecord(orderID, order_Type, employeeName);
                db.insertPOSTRANSRecord(DBAdapter.SQUARE, orderID, ordertime, currentTime, 0L, 0, 0L);
            } else {
                db.insertPOSTRANSSquareRecord(orderID, order_Type, employeeName);
                db.insertPOSTRANSRecord(DBAdapter.SQUARE, orderID, ordertime, currentTime, 0L, 1, 0L);
            }

        } else {
            db.insertPOSTRANSSquareRecord(orderID, order_Type, employeeName);
            db.insertPOSTRANSRecord(DBAdapter.SQUARE, orderID, ordertime, currentTime, 0L, 0, 0L);
        }

        Intent newIntent = new Intent(this, PostOrderIntentService.class);
        newIntent.putExtra("PostOrderType", "PostOrder");
        newIntent.putExtra("ticketId", orderID);

        app.startService(newIntent);
        DBAdapter.getInstance().closeDatabase();
    }

    public String getHeaderString() {
        return "";
    }


    public String getTimeString() {
        return "";
    }

    public String getQuantityFromMainItem(String itemLine) {
        int i = itemLine.indexOf("x");
        return itemLine.substring(0, i).trim();
    }

    public int getCountOfByteInArray(byte[] array,int target){
        int count = 0;
        for(int i=1;i<array.length;i++ ){
            if(array[i] == target){
                count++;
            }
        }
        return  count;
    }
    public static int findIndexForByte(byte[] array,int target){
        int index = -1;
        for(int i=1;i<array.length;i++ ){
            if(array[i] == target){
                return i;
            }
        }
        return  index;
    }
    public ArrayList<String> getArrayOfLines(String itemString){
        ArrayList<String> lineList = new ArrayList<String>();
        int rows = getCountOfByteInArray(itemString.getBytes(), '\n');
        for (int i = 0; i < rows;i++){
            int index = findIndexForByte(itemString.getBytes(),10);
            String newLine = itemString.substring(0,index);
            lineList.add(newLine);
            itemString = itemString.substring(index);
        }
        lineList.add(itemString);
        return lineList;
    }

/*
 * Turns plain-text kitchen tickets into item lists and header lines, and stores a ticket in the
 * database through DBAdapter. Items flow from parseTicketItems to parseItem to getItemIndex;
 * parseLineData and getAllHeaderInfo pull single lines and header lines out of the same ticket
 * text. insertTicketDataIntoDatabase opens the database, writes one postrans record, one leaf
 * record and one item leaf row per item, then closes it. The static db and app fields must be
 * assigned before that method runs.
 */


/**
 * The branches differ only in the sixth argument to insertPOSTRANSRecord: 1 when presentation
 * display and split screen are on and a header marks the ticket "dt" or "togo", otherwise 0.
 */
public void insertTicketDataIntoDatabase(ArrayList<TicketItem> items,
                                         long ticketID,
                                         String ticketNumber,
                                         String serverName,
                                         String header1,
                                         String header2,
                                         String header3,
                                         String header4,
                                         String header5,
                                         String header6,
                                         String checkTime,
                                         String currentTime)
{
    DBAdapter.getInstance().openDatabase();
    // This test, ignoring case, checks header1 and header2 for "dt" or "togo".
    if (app.KitVideo.getIsPresentationDisplay() && app.KitVideo.getSplitScreen() &&
            header1 != null && header2 != null)
    {//got header two
        //prep/to go at end of h2:
        if ( header1.toLowerCase(Locale.US).contains("dt") ||
                header1.toLowerCase(Locale.US).contains("togo") ||
                header2.toLowerCase(Locale.US).contains("dt") ||
                header2.toLowerCase(Locale.US).contains("togo"))
        {//to go
            db.insertPOSTRANSRecord(DBAdapter.LEAF, ticketID, currentTime,currentTime, 0, 1, 0); // insert a record Into postrans with disposition to 1
            db.insertPOSTRANSLeafRecord(ticketID, ticketNumber, serverName, header1, header2, header3, header4, header5, header6);
            for (int i = 0; i < items.size(); i++) {
                TicketItem item = items.get(i);
                db.insertPOSTRANS_ITEMS_LEAF(ticketID, item.qty, item.item);
            }
        }//to go
        else
        {//otherwise not to go

            db.insertPOSTRANSRecord(DBAdapter.LEAF, ticketID, currentTime,currentTime, 0, 0, 0); // insert a record Into postrans with disposition to 0
            db.insertPOSTRANSLeafRecord(ticketID, ticketNumber, serverName, header1, header2, header3, header4, header5, header6);
            for (int i = 0; i < items.size(); i++) {
                TicketItem item = items.get(i);
                db.insertPOSTRANS_ITEMS_LEAF(ticketID, item.qty, item.item);
            }
        }// otherwise not to go
    }//got header two
    else {//not split screen or no header 2
        // When display and split screen are on and header1 is set, this branch is reached only if
        // header2 is null, so only header1 is checked.
        if (app.KitVideo.getIsPresentationDisplay() && app.KitVideo.getSplitScreen() &&
                header1 != null)
        {//got header one

            //prep/to go at end of h1:
            if ( header1.toLowerCase(Locale.US).contains("dt") ||
                    header1.toLowerCase(Locale.US).contains("togo") ||
                    header1.toLowerCase(Locale.US).contains("dt"))
            {//to go
                db.insertPOSTRANSRecord(DBAdapter.LEAF, ticketID, currentTime,currentTime, 0, 1, 0); // insert a record Into postrans with disposition to 1
                db.insertPOSTRANSLeafRecord(ticketID, ticketNumber, serverName, header1, header2, header3, header4, header5, header6);
                for (int i = 0; i < items.size(); i++) {
                    TicketItem item = items.get(i);
                    db.insertPOSTRANS_ITEMS_LEAF(ticketID, item.qty, item.item);
                }
            }//to go
            else
            {//otherwise not to go
                db.insertPOSTRANSRecord(DBAdapter.LEAF, ticketID, currentTime,currentTime, 0, 0, 0); // insert a record Into postrans with disposition to 0
                db.insertPOSTRANSLeafRecord(ticketID, ticketNumber, serverName, header1, header2, header3, header4, header5, header6);
                for (int i = 0; i < items.size(); i++) {
                    TicketItem item = items.get(i);
                    db.insertPOSTRANS_ITEMS_LEAF(ticketID, item.qty, item.item);
                }
            }// otherwise not to go


        }//got header one
        else
        {//not split screen or no header 1
            db.insertPOSTRANSRecord(DBAdapter.LEAF, ticketID, currentTime,currentTime, 0, 0, 0); // insert a record Into postrans with disposition to 0
            db.insertPOSTRANSLeafRecord(ticketID, ticketNumber, serverName, header1, header2, header3, header4, header5, header6);
            for (int i = 0; i < items.size(); i++) {
                TicketItem item = items.get(i);
                db.insertPOSTRANS_ITEMS_LEAF(ticketID, item.qty, item.item);
            }
        }//not split screen or no header 1
    }//not split screen or no header 2
    // Runs only if no insert throws, since there is no finally block.
    DBAdapter.getInstance().closeDatabase();
}


  /**
   * Takes ticket.substring(index, size), so size is an end position, not a length.
   */
  public ArrayList<TicketItem> parseTicketItems(String ticket, int index, int size)
  {

      ArrayList<TicketItem> items = new ArrayList<>();
      String section = ticket.substring(index, size);
      // Items start after the first blank line; if there is none, indexOf gives -1 and parsing
      // starts at character 1.
      int i = section.indexOf("\n\n") + 2;

      String itemText = section.substring(i);

      String[] itemStrings = itemText.split("\n");
      for (int j = 0; j < itemStrings.length; j++)
      {

          itemStrings[j] = itemStrings[j].replace("\n", "");

          TicketItem item = parseItem(itemStrings[j]);

          // Lines that hold only a quantity or only spaces are dropped here.
          if (!item.item.isEmpty())
          {

              items.add(item);
          }
      }

      return items;
  }

  /**
   * For "2 Burger" this gives qty "2" and item "Burger"; for "  Fries" the first character is a
   * space, so qty stays "" and item is "Fries".
   */
  public TicketItem parseItem(String str)
  {

      TicketItem item = new TicketItem();

      int i = 0;
      String qty ;

      item.qty = "";

      if (str.isEmpty())
      {
          item.item = "";
          return item;
      }

      qty = str.substring(0, 1).trim();

      // a line starting with a non-space character begins with the quantity
      if (!qty.isEmpty())
      {
          i = str.indexOf(" ");
          // A line with no space, such as "3", is all quantity and leaves an empty item.
          if (i < 0)
          {
              i = str.length();
          }
          item.qty = str.substring(0, i);
      }

      // Drops the quantity and keeps the leading spaces, for example " Burger".
      str = str.substring(i);

      i = getItemIndex(str);

      item.item = str.substring(i).trim();

      return item;
  }

  /**
   * Returns the index of the first non-space character, or 0 when the string is empty or all
   * spaces; the trim in parseItem then yields an empty item.
   */
  public int getItemIndex(String s)
  {
      for (int i = 0; i < s.length(); i++) {
          if (s.charAt(i) != ' ') {
              return i;
          }
      }
      return 0;
  }

  /**
   * Returns the text from position i up to the next newline or the end, so for "AB\nCD" with i 0
   * it gives "AB".
   */
  public String parseLineData(String s, int i)
  {
      int j = 0;
      String rest = "";
      rest = s.substring(i, s.length());
      j = rest.indexOf("\n");
      if (j < 0)
      {
          j = rest.length();
      }
      String line = rest.substring(0, j);
      return line;
  }
    public ArrayList<String> getAllHeaderInfo(String ticket, int start, int end){
        int k = 0;
        String headerData = ticket.substring(start,end);
        String arranged = "";
        // Drops the first line; if there is no newline, k is -1 and all the text is kept.
        k = headerData.indexOf("\n");
        arranged = headerData.substring(k + 1);

        //if there's more than one header line
        ArrayList<String> headerLines = new ArrayList<>();
        int numlines = 0;
        for (int i = 0; i < arranged.length(); i++){
            if(arranged.charAt(i) == '\n')
                numlines++;
        }
        // With "T\nA\nB\n" the rest is "A\nB\n", which has two newlines, so the list is ["A","B"].
        // With one newline or none, the list comes back empty.
        if(numlines>1){
            String[] arrayOfLines = arranged.split("\n");
            for (int q = 0; q < arrayOfLines.length; q++){
                arrayOfLines[q] = arrayOfLines[q].replace("\n","");
                // Skips blank or all-space lines but keeps the lines it adds untrimmed.
                if(arrayOfLines[q].trim()!="" && !arrayOfLines[q].trim().isEmpty())
                    headerLines.add(arrayOfLines[q]);
            }
        }
        return headerLines;
    }

/*
 * Builds a multi-column order display. setTabletContentView picks a large or split-top layout from
 * the KitVideo settings on the static app. On non-large screens it then sets the horizontal scroll
 * view's page width and page count and calls setTabletColumns. setTabletColumns binds each
 * column's name, date, timer, header, body and detail views by id, gives every column the display
 * width divided by the panel count, and scales text from the configured panel text size. The
 * activity can also schedule a repeating broadcast alarm.
 */

	   
    /**
     * Must run after setContentView, because every findViewById here looks up views in the layout
     * that is currently set. The panel count is read once into panels and reused for the width
     * split and the five- and six-panel branches.
     */
    public void setTabletColumns() {
        int panels = app.KitVideo.getNoPanels();       

        textName1 = (TextView) findViewById(R.id.textName1);
        textNameDate1 = (TextView) findViewById(R.id.textDate1);
        textNameDate2 = (TextView) findViewById(R.id.textDate2);
        textNameDate3 = (TextView) findViewById(R.id.textDate3);
        textNameDate4 = (TextView) findViewById(R.id.textDate4);
        textNameDate5 = (TextView) findViewById(R.id.textDate5);
        textNameDate6 = (TextView) findViewById(R.id.textDate6);
        textNameDate7 = (TextView) findViewById(R.id.textDate7);
        textNameDate8 = (TextView) findViewById(R.id.textDate8);
        textNameDate9 = (TextView) findViewById(R.id.textDate9);
        textNameDate10 = (TextView) findViewById(R.id.textDate10);

        textName2 = (TextView) findViewById(R.id.textName2);
        textName3 = (TextView) findViewById(R.id.textName3);
        textName4 = (TextView) findViewById(R.id.textName4);
        textName5 = (TextView) findViewById(R.id.textName5);
        textName6 = (TextView) findViewById(R.id.textName6);
        textName7 = (TextView) findViewById(R.id.textName7);
        textName8 = (TextView) findViewById(R.id.textName8);

        chroTime1 = (Chronometer) findViewById(R.id.textTime1);
        chroTime2 = (Chronometer) findViewById(R.id.textTime2);
        chroTime3 = (Chronometer) findViewById(R.id.textTime3);
        chroTime4 = (Chronometer) findViewById(R.id.textTime4);
        chroTime5 = (Chronometer) findViewById(R.id.textTime5);
        chroTime6 = (Chronometer) findViewById(R.id.textTime6);
        chroTime7 = (Chronometer) findViewById(R.id.textTime7);
        chroTime8 = (Chronometer) findViewById(R.id.textTime8);	

        // An initial size only; once every view is bound, the timers are resized to the panel text
        // size minus 5.
        chroTime1.setTextSize(12);
        chroTime2.setTextSize(12);
        chroTime3.setTextSize(12);
        chroTime4.setTextSize(12);
        chroTime5.setTextSize(12);
        chroTime6.setTextSize(12);
        chroTime7.setTextSize(12);
        chroTime8.setTextSize(12);
        
        // Headers 1 to 8 are bound here but not otherwise touched in this method; 9 and 10 are
        // bound only in the five-panel branch below.
        header1layout = (LinearLayout) findViewById(R.id.header1layout);
        header2layout = (LinearLayout) findViewById(R.id.header2layout);
        header3layout = (LinearLayout) findViewById(R.id.header3layout);
        header4layout = (LinearLayout) findViewById(R.id.header4layout);
        header5layout = (LinearLayout) findViewById(R.id.header5layout);
        header6layout = (LinearLayout) findViewById(R.id.header6layout);
        header7layout = (LinearLayout) findViewById(R.id.header7layout);
        header8layout = (LinearLayout) findViewById(R.id.header8layout);

        layout1 = (LinearLayout) findViewById(R.id.layout1);
        layout2 = (LinearLayout) findViewById(R.id.layout2);
        layout3 = (LinearLayout) findViewById(R.id.layout3);
        layout4 = (LinearLayout) findViewById(R.id.layout4);
        layout5 = (LinearLayout) findViewById(R.id.layout5);
        layout6 = (LinearLayout) findViewById(R.id.layout6);
        layout7 = (LinearLayout) findViewById(R.id.layout7);
        layout8 = (LinearLayout) findViewById(R.id.layout8);	

        // Unlike headers 9 and 10, these two layouts are looked up whatever the panel count.
        layout9 = (LinearLayout) findViewById(R.id.layout9);
        layout10 = (LinearLayout) findViewById(R.id.layout10);
 

        // Detail views start INVISIBLE, and a ScrollingMovementMethod lets text longer than the
        // view be scrolled inside it. Slot 1's text size is set here and again with the others
        // further down.
        orderDetail1 = (TextView) findViewById(R.id.orderDetail1);
        orderDetail1.setVisibility(View.INVISIBLE);
        orderDetail1.setTextSize(app.KitVideo.getPanelText());
        orderDetail1.setMovementMethod(new ScrollingMovementMethod());
        getNumberOfTextViewColumns();

        orderDetail2 = (TextView) findViewById(R.id.orderDetail2);
        orderDetail2.setMovementMethod(new ScrollingMovementMethod());
        orderDetail2.setVisibility(View.INVISIBLE);

        orderDetail3 = (TextView) findViewById(R.id.orderDetail3);
        orderDetail3.setMovementMethod(new ScrollingMovementMethod());
        orderDetail3.setVisibility(View.INVISIBLE);

        orderDetail4 = (TextView) findViewById(R.id.orderDetail4);
        orderDetail4.setMovementMethod(new ScrollingMovementMethod());
        orderDetail4.setVisibility(View.INVISIBLE);

        orderDetail5 = (TextView) findViewById(R.id.orderDetail5);
        orderDetail5.setMovementMethod(new ScrollingMovementMethod());
        orderDetail5.setVisibility(View.INVISIBLE);

        orderDetail6 = (TextView) findViewById(R.id.orderDetail6);
        orderDetail6.setMovementMethod(new ScrollingMovementMethod());
        orderDetail6.setVisibility(View.INVISIBLE);

        orderDetail7 = (TextView) findViewById(R.id.orderDetail7);
        orderDetail7.setMovementMethod(new ScrollingMovementMethod());
        orderDetail7.setVisibility(View.INVISIBLE);

        orderDetail8 = (TextView) findViewById(R.id.orderDetail8);
        orderDetail8.setMovementMethod(new ScrollingMovementMethod());
        orderDetail8.setVisibility(View.INVISIBLE);

        // Re-queries the panel count rather than using panels; both come from the same getter, so
        // they agree unless the setting changes during this call.
        if (app.KitVideo.getNoPanels() >= 5) {

            textName9 = (TextView) findViewById(R.id.textName9);
            textName10 = (TextView) findViewById(R.id.textName10);

            chroTime9 = (Chronometer) findViewById(R.id.textTime9);
            chroTime10 = (Chronometer) findViewById(R.id.textTime10);

            orderDetail9 = (TextView) findViewById(R.id.orderDetail9);
            orderDetail9.setMovementMethod(new ScrollingMovementMethod());
            orderDetail9.setVisibility(View.INVISIBLE);

            orderDetail10 = (TextView) findViewById(R.id.orderDetail10);
            orderDetail10.setMovementMethod(new ScrollingMovementMethod());
            orderDetail10.setVisibility(View.INVISIBLE);

            chroTime9.setTextSize(12);
            chroTime10.setTextSize(12);
            
            header9layout = (LinearLayout) findViewById(R.id.header9layout);
            header10layout = (LinearLayout) findViewById(R.id.header10layout);
        }


        // Replaces the elapsed-time text a Chronometer shows by default with an empty string, so a
        // column shows no time until its timer is driven.
        chroTime1.setText("");
        chroTime2.setText("");
        chroTime3.setText("");
        chroTime4.setText("");
        chroTime5.setText("");
        chroTime6.setText("");
        chroTime8.setText("");
        chroTime7.setText("");
        if (panels >= 5) {
            chroTime9.setText("");
            chroTime10.setText("");
        }

        // Integer division gives every column the same width and drops the remainder: a display
        // width of 1280 with 4 panels gives w = 320, while 1000 with 6 panels gives 166 and leaves
        // 4 pixels unassigned.
        int w = app.KitVideo.getDisplayWidth() / panels;

        orderDetail1.setWidth(w);
        orderDetail2.setWidth(w);
        orderDetail3.setWidth(w);
        orderDetail4.setWidth(w);
        orderDetail5.setWidth(w);
        orderDetail6.setWidth(w);
        orderDetail7.setWidth(w);
        orderDetail8.setWidth(w);

        textName1.setWidth(w);
        
        textName2.setWidth(w);
        textName3.setWidth(w);
        textName4.setWidth(w);
        textName5.setWidth(w);
        textName6.setWidth(w);
        textName7.setWidth(w);
        textName8.setWidth(w);

        chroTime1.setWidth(w);
        chroTime2.setWidth(w);
        chroTime3.setWidth(w);
        chroTime4.setWidth(w);
        chroTime5.setWidth(w);
        chroTime6.setWidth(w);
        chroTime7.setWidth(w);
        chroTime8.setWidth(w);

        // Columns 9 and 10 are widened only from five panels up, and 11 and 12 only at exactly
        // six, matching the branch that bound 9 and 10.
        if (panels >= 5) {

            orderDetail9.setWidth(w);
            orderDetail10.setWidth(w);

            textName9.setWidth(w);
            textName10.setWidth(w);

            chroTime9.setWidth(w);
            chroTime10.setWidth(w);

            if (panels == 6 && orderDetail11 != null) {
                orderDetail11.setWidth(w);
                orderDetail12.setWidth(w);
                textName11.setWidth(w);
                textName12.setWidth(w);
                chroTime11.setWidth(w);
                chroTime12.setWidth(w);

            }

        }


        // TextView.setTextSize(float) takes scaled pixels, so all detail text follows the one
        // panel text setting.
        orderDetail1.setTextSize(app.KitVideo.getPanelText());
        orderDetail2.setTextSize(app.KitVideo.getPanelText());
        orderDetail3.setTextSize(app.KitVideo.getPanelText());
        orderDetail4.setTextSize(app.KitVideo.getPanelText());
        orderDetail5.setTextSize(app.KitVideo.getPanelText());
        orderDetail6.setTextSize(app.KitVideo.getPanelText());
        orderDetail7.setTextSize(app.KitVideo.getPanelText());
        orderDetail8.setTextSize(app.KitVideo.getPanelText());  
        if (panels >= 5) {
            orderDetail9.setTextSize(app.KitVideo.getPanelText());
            orderDetail10.setTextSize(app.KitVideo.getPanelText());    
        }

        // Each name uses the full panel text size, while its date and timer use 5 less: a panel
        // text size of 20 gives 20 sp names and 15 sp dates and timers.
        textName1.setTextSize(app.KitVideo.getPanelText());
        textNameDate1.setTextSize(app.KitVideo.getPanelText() - 5);
        chroTime1.setTextSize(app.KitVideo.getPanelText() - 5);

        textName2.setTextSize(app.KitVideo.getPanelText());
        textNameDate2.setTextSize(app.KitVideo.getPanelText() - 5);
        chroTime2.setTextSize(app.KitVideo.getPanelText() - 5);

        textName3.setTextSize(app.KitVideo.getPanelText());
        textNameDate3.setTextSize(app.KitVideo.getPanelText() - 5);
        chroTime3.setTextSize(app.KitVideo.getPanelText() - 5);

        textName4.setTextSize(app.KitVideo.getPanelText());
        textNameDate4.setTextSize(app.KitVideo.getPanelText() - 5);
        chroTime4.setTextSize(app.KitVideo.getPanelText() - 5);

        textName5.setTextSize(app.KitVideo.getPanelText());
        textNameDate5.setTextSize(app.KitVideo.getPanelText() - 5);
        chroTime5.setTextSize(app.KitVideo.getPanelText() - 5);

        textName6.setTextSize(app.KitVideo.getPanelText());
        textNameDate6.setTextSize(app.KitVideo.getPanelText() - 5);
        chroTime6.setTextSize(app.KitVideo.getPanelText() - 5);

        textName7.setTextSize(app.KitVideo.getPanelText());
        textNameDate7.setTextSize(app.KitVideo.getPanelText() - 5);
        chroTime7.setTextSize(app.KitVideo.getPanelText() - 5);

        textName8.setTextSize(app.KitVideo.getPanelText());
        textNameDate8.setTextSize(app.KitVideo.getPanelText() - 5);
        chroTime8.setTextSize(app.KitVideo.getPanelText() - 5);

        if (panels >= 5) {
            textName9.setTextSize(app.KitVideo.getPanelText());
            textNameDate9.setTextSize(app.KitVideo.getPanelText() - 5);
            chroTime9.setTextSize(app.KitVideo.getPanelText() - 5);

            textName10.setTextSize(app.KitVideo.getPanelText());
            textNameDate10.setTextSize(app.KitVideo.getPanelText() - 5);
            chroTime10.setTextSize(app.KitVideo.getPanelText() - 5);
        }
                    
        // On a presentation display the name sizes are applied again, up to the panel count.
        // Otherwise the method hands over to setupSmallScreenScrollView, which then runs after
        // every view above has been bound and sized.
        if (app.KitVideo.getIsPresentationDisplay()) {
            textName1.setTextSize(app.KitVideo.getPanelText());
            textName2.setTextSize(app.KitVideo.getPanelText());
            textName3.setTextSize(app.KitVideo.getPanelText());
            textName4.setTextSize(app.KitVideo.getPanelText());
            textName5.setTextSize(app.KitVideo.getPanelText());
            textName6.setTextSize(app.KitVideo.getPanelText());
            textName7.setTextSize(app.KitVideo.getPanelText());
            textName8.setTextSize(app.KitVideo.getPanelText());                    

            if (panels >= 5) {
                textName9.setTextSize(app.KitVideo.getPanelText());
                textName10.setTextSize(app.KitVideo.getPanelText());                        

                if (panels == 6 && textName11 != null) {
                    textName11.setTextSize(app.KitVideo.getPanelText());
                    textName12.setTextSize(app.KitVideo.getPanelText());                            
                }
            }

        }
        else {
        	setupSmallScreenScrollView();
        }
    }      
	
		// Schedules the repeating KDS alarm broadcast
		private void startAlarm()
		{
	        pi = PendingIntent.getService(this, 0, new Intent(this, KdsServerService.class).putExtra(INTENT_ACTION, ALARMBROAD),0);
		    am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		    // RTC_WAKEUP measures against wall-clock time and wakes the device. The first
		    // broadcast comes 30000 ms (30 seconds) after the call, and later ones follow at the
		    // fixed interval.
		    am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 30000, AlarmManager.INTERVAL_FIFTEEN_MINUTES, pi);
		}
		

		/**
		 * Sets the layout and then configures the columns for it; the order matters because the
		 * view lookups in setTabletColumns and setupLargeTabletColumns only find views once
		 * setContentView has run.
		 */
		public void setTabletContentView() {
		
	
			app.KitVideo.getSplitScreen();
			app.KitVideo.getIsPresentationDisplay();		

	        // Large screens get textviewpresentationlarge; every other screen gets the split-top
	        // layout, which holds the custom horizontal scroll view.
	        if (app.KitVideo.getIsLargeScreen()) {
            setContentView(R.layout.textviewpresentationlarge);
	        
			}
	  
	        else {
	            setContentView(R.layout.textviewpresentation_split_top);        
	        } 

	        
			// Reset before setPages so the scroll view always gets 10 pages, even if other code
			// changed the static value.
			maxOrdersDisplayed = 10;
			
	        if (!app.KitVideo.getIsLargeScreen()) {
	 
	        	hsvw = (CustomHorizontalScrollView) findViewById(R.id.customHsView);             

                    // One page is a column width minus the panel count, both in pixels: a
                    // 1280-pixel display with 4 panels gives 1280 / 4 - 4 = 316.
                    int colw = (app.KitVideo.getDisplayWidth() / app.KitVideo.getNoPanels()) - app.KitVideo.getNoPanels();
                    hsvw.setPageWidth(colw);
                    hsvw.setPages(maxOrdersDisplayed);
                          
                    
                    // Runs only after the scroll view has its page width and count, so
                    // setTabletColumns and any scroll setup it calls see a configured hsvw.
                    setTabletColumns();

	        	}
	        	else if (app.KitVideo.getIsLargeScreen())
	        	{
	        		// Large screens skip the scroll view and use setupLargeTabletColumns instead,
	        		// so hsvw is not looked up on this path.
	        		setupLargeTabletColumns();
	        		
	        	}
		}

/*
 * Sets up the column grid of an Android activity: it binds the per-column header, name, date,
 * timer and order-detail views from the current layout, then sizes and styles them from the
 * settings held in app.KitVideo. The settings used are the panel count, the split-screen flag, the
 * display width and the panel text size. With split screen on, only columns 1–5 are bound and
 * touched; otherwise columns 6–10 are handled as well. Every column gets the same width, which is
 * the display width divided by the panel count.
 */

    /**
     * The layout holding these view IDs must already be the content view, or the lookups return
     * null. The panel count read here must be nonzero, since it is the divisor in the width
     * calculation and integer division by zero throws ArithmeticException.
     */
    public void setupLargeTabletColumns(){
        int panels = app.KitVideo.getNoPanels();

        textName1 = (TextView)findViewById(R.id.textName1);
        textNameDate1 = (TextView) findViewById(R.id.textDate1);
        textNameDate2 = (TextView) findViewById(R.id.textDate2);
        textNameDate3 = (TextView) findViewById(R.id.textDate3);
        textNameDate4 = (TextView) findViewById(R.id.textDate4);
        textNameDate5 = (TextView) findViewById(R.id.textDate5);

        // This split-screen check guards each block for columns 6–10, so no lookup or call touches
        // views that are left unbound in split mode.
        if(!app.KitVideo.getSplitScreen()){
            textNameDate6 = (TextView) findViewById(R.id.textDate6);
            textNameDate7 = (TextView) findViewById(R.id.textDate7);
            textNameDate8 = (TextView) findViewById(R.id.textDate8);
            textNameDate9 = (TextView) findViewById(R.id.textDate9);
            textNameDate10 = (TextView) findViewById(R.id.textDate10);
        }

        textName2 = (TextView)findViewById(R.id.textName2);
        textName3 = (TextView)findViewById(R.id.textName3);
        textName4 = (TextView)findViewById(R.id.textName4);
        textName5 = (TextView)findViewById(R.id.textName5);

        if(!app.KitVideo.getSplitScreen()){
            textName6 = (TextView)findViewById(R.id.textName6);
            textName7 = (TextView)findViewById(R.id.textName7);
            textName8 = (TextView)findViewById(R.id.textName8);
        }
        chroTime1 = (Chronometer) findViewById(R.id.textTime1);
        chroTime2 = (Chronometer)findViewById(R.id.textTime2);
        chroTime3 = (Chronometer)findViewById(R.id.textTime3);
        chroTime4 = (Chronometer)findViewById(R.id.textTime4);
        chroTime5 = (Chronometer)findViewById(R.id.textTime5);

        if(!app.KitVideo.getSplitScreen()){
            chroTime6 = (Chronometer)findViewById(R.id.textTime6);
            chroTime7 = (Chronometer)findViewById(R.id.textTime7);
            chroTime8 = (Chronometer)findViewById(R.id.textTime8);
        }

        // Fixed starting size for the first five timers; the panel text size applied further down
        // replaces it.
        chroTime1.setTextSize(12.0F);
        chroTime2.setTextSize(12.0F);
        chroTime3.setTextSize(12.0F);
        chroTime4.setTextSize(12.0F);
        chroTime5.setTextSize(12.0F);

        if(!app.KitVideo.getSplitScreen()){
            chroTime6.setTextSize(12.0F);
            chroTime7.setTextSize(12.0F);
            chroTime8.setTextSize(12.0F);
        }

        header1layout = (LinearLayout)findViewById(R.id.header1layout);
        header2layout = (LinearLayout)findViewById(R.id.header2layout);
        header3layout = (LinearLayout)findViewById(R.id.header3layout);
        header4layout = (LinearLayout)findViewById(R.id.header4layout);
        header5layout = (LinearLayout)findViewById(R.id.header5layout);

        if(!app.KitVideo.getSplitScreen()){
            header6layout = (LinearLayout)findViewById(R.id.header6layout);
            header7layout = (LinearLayout)findViewById(R.id.header7layout);
            header8layout = (LinearLayout)findViewById(R.id.header8layout);
        }

        layout1 = (LinearLayout)findViewById(R.id.layout1);
        layout2 = (LinearLayout)findViewById(R.id.layout2);
        layout3 = (LinearLayout)findViewById(R.id.layout3);
        layout4 = (LinearLayout)findViewById(R.id.layout4);
        layout5 = (LinearLayout)findViewById(R.id.layout5);

        if(!app.KitVideo.getSplitScreen()){
            layout6 = (LinearLayout)findViewById(R.id.layout6);
            layout7 = (LinearLayout)findViewById(R.id.layout7);
            layout8 = (LinearLayout)findViewById(R.id.layout8);
            layout9 = (LinearLayout)findViewById(R.id.layout9);
            layout10 = (LinearLayout)findViewById(R.id.layout10);
        }

        // INVISIBLE hides the order text but keeps its space in the layout, unlike GONE, so the
        // column widths do not shift while a column is empty. The scrolling movement method lets
        // long order text scroll inside the fixed-size view.
        orderDetail1 = (TextView) findViewById(R.id.orderDetail1);
        orderDetail1.setVisibility(View.INVISIBLE);
        orderDetail1.setTextSize(app.KitVideo.getPanelText());
        orderDetail1.setMovementMethod(new ScrollingMovementMethod());

        // Called only once orderDetail1 is bound and has the panel text size, so moving it above
        // those lines would run it before that setup.
        getNumberOfTextViewColumns();

        orderDetail2 = (TextView) findViewById(R.id.orderDetail2);
        orderDetail2.setMovementMethod(new ScrollingMovementMethod());
        orderDetail2.setVisibility(View.INVISIBLE);
        orderDetail3 = (TextView) findViewById(R.id.orderDetail3);
        orderDetail3.setMovementMethod(new ScrollingMovementMethod());
        orderDetail3.setVisibility(View.INVISIBLE);
        orderDetail4 = (TextView) findViewById(R.id.orderDetail4);
        orderDetail4.setMovementMethod(new ScrollingMovementMethod());
        orderDetail4.setVisibility(View.INVISIBLE);
        orderDetail5 = (TextView) findViewById(R.id.orderDetail5);
        orderDetail5.setMovementMethod(new ScrollingMovementMethod());
        orderDetail5.setVisibility(View.INVISIBLE);
        if(!app.KitVideo.getSplitScreen()){
            orderDetail6 = (TextView) findViewById(R.id.orderDetail6);
            orderDetail6.setMovementMethod(new ScrollingMovementMethod());
            orderDetail6.setVisibility(View.INVISIBLE);
            orderDetail7 = (TextView) findViewById(R.id.orderDetail7);
            orderDetail7.setMovementMethod(new ScrollingMovementMethod());
            orderDetail7.setVisibility(View.INVISIBLE);
            orderDetail8 = (TextView) findViewById(R.id.orderDetail8);
            orderDetail8.setMovementMethod(new ScrollingMovementMethod());
            orderDetail8.setVisibility(View.INVISIBLE);
        }

        // The second block for columns 9 and 10 binds views that the width and text-size steps
        // below rely on when split screen is off.
        if(!app.KitVideo.getSplitScreen()){
            textName9 = (TextView)findViewById(R.id.textName9);
            textName10 = (TextView)findViewById(R.id.textName10);

            chroTime9 = (Chronometer)findViewById(R.id.textTime9);
            chroTime10 = (Chronometer)findViewById(R.id.textTime10);

            orderDetail9 = (TextView) findViewById(R.id.orderDetail9);
            orderDetail9.setMovementMethod(new ScrollingMovementMethod());
            orderDetail9.setVisibility(View.INVISIBLE);
            orderDetail10 = (TextView) findViewById(R.id.orderDetail10);
            orderDetail10.setMovementMethod(new ScrollingMovementMethod());
            orderDetail10.setVisibility(View.INVISIBLE);

            chroTime9.setTextSize(12.0F);
            chroTime10.setTextSize(12.0F);

            header9layout = (LinearLayout)findViewById(R.id.header9layout);
            header10layout = (LinearLayout)findViewById(R.id.header10layout);
        }

        // An empty string blanks each chronometer, so no timer text shows in a column until its
        // chronometer is started.
        chroTime1.setText("");
        chroTime2.setText("");
        chroTime3.setText("");
        chroTime4.setText("");
        chroTime5.setText("");

        if(!app.KitVideo.getSplitScreen()){
            chroTime6.setText("");
            chroTime8.setText("");
            chroTime7.setText("");
            chroTime9.setText("");
            chroTime10.setText("");
        }

        // Integer division drops the remainder. For example, a 1920-pixel display with 4 panels
        // gives 480 per column, while 1280 with 6 panels gives 213, leaving 2 pixels unused.
        int width = (app.KitVideo.getDisplayWidth()/(panels)); //used later for setting the length of the TextViews

        // setWidth fixes the text view at this pixel width, so each column's text wraps at the
        // column edge.
        orderDetail1.setWidth(width);
        orderDetail2.setWidth(width);
        orderDetail3.setWidth(width);
        orderDetail4.setWidth(width);
        orderDetail5.setWidth(width);

        if(!app.KitVideo.getSplitScreen()){
            orderDetail6.setWidth(width);
            orderDetail7.setWidth(width);
            orderDetail8.setWidth(width);
        }

        textName1.setWidth(width);
        textName2.setWidth(width);
        textName3.setWidth(width);
        textName4.setWidth(width);
        textName5.setWidth(width);

        if(!app.KitVideo.getSplitScreen()){
            textName6.setWidth(width);
            textName7.setWidth(width);
            textName8.setWidth(width);
        }

        chroTime1.setWidth(width);
        chroTime2.setWidth(width);
        chroTime3.setWidth(width);
        chroTime4.setWidth(width);
        chroTime5.setWidth(width);

        if(!app.KitVideo.getSplitScreen()){
            chroTime6.setWidth(width);
            chroTime7.setWidth(width);
            chroTime8.setWidth(width);
        }

        //if changing panels from 4 to 5/6 set the widths here
        if(panels >= 5 && !app.KitVideo.getSplitScreen()){
            orderDetail9.setWidth(width);
            orderDetail10.setWidth(width);

            textName9.setWidth(width);
            textName10.setWidth(width);
            chroTime9.setWidth(width);
            chroTime10.setWidth(width);

            if(panels == 6 && orderDetail11 != null){
                orderDetail11.setWidth(width);
                orderDetail12.setWidth(width);
                textName11.setWidth(width);
                textName12.setWidth(width);
                chroTime11.setWidth(width);
                chroTime12.setWidth(width);
            }
        }

        // Order-detail text uses the configured panel text size rather than the fixed 12.0F given
        // to the timers earlier.
        orderDetail1.setTextSize(app.KitVideo.getPanelText());
        orderDetail2.setTextSize(app.KitVideo.getPanelText());
        orderDetail3.setTextSize(app.KitVideo.getPanelText());
        orderDetail4.setTextSize(app.KitVideo.getPanelText());
        orderDetail5.setTextSize(app.KitVideo.getPanelText());

        if(!app.KitVideo.getSplitScreen()){

            orderDetail6.setTextSize(app.KitVideo.getPanelText());
            orderDetail7.setTextSize(app.KitVideo.getPanelText());
            orderDetail8.setTextSize(app.KitVideo.getPanelText());

            if(panels >= 5){
                orderDetail9.setTextSize(app.KitVideo.getPanelText());
                orderDetail10.setTextSize(app.KitVideo.getPanelText());
            }
        }

        // The name, date and timer of each column share the panel text size. For the timers, this
        // overrides the 12.0F set above, so that earlier size only lasts until this point.
        textName1.setTextSize(app.KitVideo.getPanelText());
        textNameDate1.setTextSize(app.KitVideo.getPanelText());
        chroTime1.setTextSize(app.KitVideo.getPanelText());

        textName2.setTextSize(app.KitVideo.getPanelText());
        textNameDate2.setTextSize(app.KitVideo.getPanelText());
        chroTime2.setTextSize(app.KitVideo.getPanelText());

        textName3.setTextSize(app.KitVideo.getPanelText());
        textNameDate3.setTextSize(app.KitVideo.getPanelText());
        chroTime3.setTextSize(app.KitVideo.getPanelText());

        textName4.setTextSize(app.KitVideo.getPanelText());
        textNameDate4.setTextSize(app.KitVideo.getPanelText());
        chroTime4.setTextSize(app.KitVideo.getPanelText());

        textName5.setTextSize(app.KitVideo.getPanelText());
        textNameDate5.setTextSize(app.KitVideo.getPanelText());
        chroTime5.setTextSize(app.KitVideo.getPanelText());

        // When split screen is off, columns 6–10 always get the panel text size here, whatever the
        // panel count, unlike the order-detail block above, which checks for at least five panels.
        if(!app.KitVideo.getSplitScreen()){
            textName6.setTextSize(app.KitVideo.getPanelText());
            textNameDate6.setTextSize(app.KitVideo.getPanelText());
            chroTime6.setTextSize(app.KitVideo.getPanelText());

            textName7.setTextSize(app.KitVideo.getPanelText());
            textNameDate7.setTextSize(app.KitVideo.getPanelText());
            chroTime7.setTextSize(app.KitVideo.getPanelText());

            textName8.setTextSize(app.KitVideo.getPanelText());
            textNameDate8.setTextSize(app.KitVideo.getPanelText());
            chroTime8.setTextSize(app.KitVideo.getPanelText());

            textName9.setTextSize(app.KitVideo.getPanelText());
            textNameDate9.setTextSize(app.KitVideo.getPanelText());
            chroTime9.setTextSize(app.KitVideo.getPanelText());

            textName10.setTextSize(app.KitVideo.getPanelText());
            textNameDate10.setTextSize(app.KitVideo.getPanelText());
            chroTime10.setTextSize(app.KitVideo.getPanelText());
        }

        // The width is computed again from the same settings if the earlier result came out as
        // zero, for example when the display width is smaller than the panel count.
        if(width == 0){
            width = app.KitVideo.getDisplayWidth()/app.KitVideo.getNoPanels();
        }

        // Logs the final column width and panel count under the "Width" and "Panels" tags.
        Log.i("Width", ":" + width);
        Log.i("Panels", ": " + app.KitVideo.getNoPanels());

        // A single LayoutParams object is shared by every column, giving each one a fixed width
        // and the full height of its parent. Any later change made to this object affects all the
        // columns at once.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT);

        layout1.setLayoutParams(params);
        layout2.setLayoutParams(params);
        layout3.setLayoutParams(params);
        layout4.setLayoutParams(params);
        layout5.setLayoutParams(params);

        // Layouts 6–10 get the same width whenever split screen is off, regardless of whether the
        // panel count is below ten.
        if(!app.KitVideo.getSplitScreen()){
            layout6.setLayoutParams(params);
            layout7.setLayoutParams(params);
            layout8.setLayoutParams(params);
            layout9.setLayoutParams(params);
            layout10.setLayoutParams(params);

        }
    }

/*
 * Keeps a kitchen display screen of order tickets in step with a local database and with the
 * on-screen slots. Incoming check messages are parsed with Gson and stored as ticket rows keyed by
 * the current time, and their record id is published through a shared integer model. Bumping a
 * slot finds its Screen entry, stamps the database, hands the ticket to a background service and
 * trims old bumped rows. It then drops the entry and refreshes the display and title. Slot views
 * are held as parallel per-slot fields, so refilling and clearing go slot by slot.
 */

    /**
     * Stores one check message as a new ticket. The JSON is read as an array but only element 0 is
     * used. The ticket id is the current time in milliseconds, so two messages in the same
     * millisecond would get the same id. The database is opened first and always closed at the
     * end, because the close sits outside the try.
     */
    protected static void insertMessageIntoTrans(String msg) {

        isMenuUp = true;
        // the ticket id is the current time
        long ticketID = System.currentTimeMillis();

        int btm = 0;

        DBAdapter.getInstance().openDatabase();

        try {

            // Any exception from here on, such as bad JSON or an empty array, lands in the outer
            // catch and the whole message is dropped.
            kds_chk_message[] kdsmsgcheck = gson.fromJson(msg, kds_chk_message[].class);

            Kdstrans_formatted kdsfmt = new Kdstrans_formatted();
            kdsfmt.trans = new Kdstrans();

            if (bUsingMessaging) {

                kdsfmt.trans.recid = kdsmsgcheck[0].check.recid;
                kdsfmt.trans.dest = kdsmsgcheck[0].check.dest;
                kdsfmt.trans.tablename = kdsmsgcheck[0].check.table;
                // The order time must match this pattern in US English, for example "03/15/2021
                // 02:07:09 PM"; a mismatch throws and the message is dropped.
                SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss aa", Locale.US);
                Date parsedDate = dateFormat.parse(kdsmsgcheck[0].check.dtorder);
                kdsfmt.trans.tmorder = new Timestamp(parsedDate.getTime());

                kdsfmt.trans.transnum = kdsmsgcheck[0].check.transnum;
                kdsfmt.trans.tableno = kdsmsgcheck[0].check.tableno;

                // btm picks the bottom half of a split presentation display. With two display
                // names it matches on destination id. Otherwise it matches on the table name.
                // Without split screen btm stays 0.
                if (app.KitVideo.getIsPresentationDisplay() && app.KitVideo.getSplitScreen()) {
                    if (app.KitVideo.getUsingTwoDisplayNames()) {
                        if (app.KitVideo.getDestIDbtm() == kdsfmt.trans.dest)
                            btm = 1;
                        else
                            btm = 0;
                    } else {
                        // using generic assumed name
                        if (kdsfmt.trans.tablename.toLowerCase(Locale.US).contains("togo") || kdsfmt.trans.tablename.toLowerCase(Locale.US).contains("dt") ||
                                kdsfmt.trans.tablename.toLowerCase(Locale.US).contains("to go") ||
                                kdsfmt.trans.tablename.toLowerCase(Locale.US).contains("to-go")) {
                            btm = 1;

                        } else {
                            btm = 0;
                        }
                    }

                }

                // insert POSTRANS
                db.insertPOSTRANSRecord(DBAdapter.ALOHA, ticketID, kdsfmt.tmorderToStr(), kdsfmt.tmstoreorderToStr(), 0, btm, 0);
                // Both rows share ticketID, which links the ticket, its table and check data, and
                // the item rows written below.
                db.insertPOSTRANSALOHARECORD(ticketID, kdsfmt.trans.tablename, kdsfmt.trans.tableno, kdsfmt.trans.transnum);

                // Each item gets its own try, so one failed insert skips only that item and the
                // rest are still stored.
                for (int i = 0; i < kdsmsgcheck[0].items.size(); i++) {

                    try {

                        kdsfmt.trans.itemname = kdsmsgcheck[0].items.get(i).item;
                        kdsfmt.trans.itemqty = kdsmsgcheck[0].items.get(i).qty;
                        kdsfmt.trans.modid1 = kdsmsgcheck[0].items.get(i).mod1;

                        // insert POSTRANS_ITEMS_ALOHA
                        db.insertPOSTRANS_ITEMS_ALOHA(ticketID, kdsfmt.trans.itemqty, kdsfmt.trans.itemname, kdsfmt.trans.modid1);

                    } catch (Exception ex) {
                        // insert failed, skip the item
                    }
                }

                // For example, with maxNumPOSTRANS at 40, recid 42 raises it to 42, while recid 37
                // leaves it at 40.
                if (kdsfmt.trans.recid > maxNumPOSTRANS)
                    maxNumPOSTRANS = kdsfmt.trans.recid;

                // Published only after the ticket and its items are written.
                mIntValueModel.setValue(kdsfmt.trans.recid);

            }

        } catch (Exception ex) {
            // parsing error
        }

        DBAdapter.getInstance().closeDatabase();

    }

    /**
     * Returns bump-button height in pixels. On a presentation display it is half the screen height
     * less 10 px, so 1080 gives 530. Otherwise setting 0 to 5 maps to 44 to 99 dp in steps of 11,
     * with out-of-range values treated as 0. At density 2.0, setting 2 gives 66 dp, which is 132
     * px.
     */
    private int getButtonHeight() {

        int buttonheight = 0;

        if (app.KitVideo.getIsPresentationDisplay()) {

            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int heightScreen = size.y;

            buttonheight = (heightScreen / 2) - 10;

        } else {

            int caseheight = 0;

            switch (app.KitVideo.getBumpButtonHeightLocation()) {
                case 0:
                    caseheight = 44;
                    break;
                case 1:
                    caseheight = 55;
                    break;
                case 2:
                    caseheight = 66;
                    break;
                case 3:
                    caseheight = 77;
                    break;
                case 4:
                    caseheight = 88;
                    break;
                case 5:
                    caseheight = 99;
                    break;
                default:
                    caseheight = 44;
                    break;
            }

            Resources r = getResources();
            // Converts dp to pixels for this device's density so the button has the same physical
            // size on every screen.
            float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, caseheight, r.getDisplayMetrics());
            buttonheight = Math.round(px);

        }

        return buttonheight;

    }

    /**
     * Returns the height left for an order column after the button and header space are taken off.
     * On a presentation display it uses the height field, so 1080 gives 540 - 115 = 425.
     */
    private int getColumnHeight() {

        int columnheight = 0;

        if (app.KitVideo.getIsPresentationDisplay()) {

            if (columnheight == 0) {
                getButtonHeight();
                columnheight = (height / 2) - (115);
            }

        } else {

            // From API 17 the reserve is 165 dp converted to pixels. For example, display height
            // 1200, button 88 px and reserve 330 px at density 2.0 leave 782.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {

                Resources r = getResources();
                float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 165, r.getDisplayMetrics());
                int pxButtontext = Math.round(px);
                columnheight = app.KitVideo.getDisplayHeight() - (getButtonHeight()) - pxButtontext;

            } else {

                // no extra height reserved for a nav bar
                int extraheight = 0;
                // Before API 17 a fixed 155 px is taken off, with no density scaling.
                columnheight = app.KitVideo.getDisplayHeight() - (getButtonHeight()) - 155 - extraheight;

            }
        }

        return columnheight;

    }

    /**
     * Bumps the ticket in the given slot: it updates the database, starts the post-order service,
     * trims old bumped rows, removes the entry and redraws. On a small screen showing page 2 or
     * later, the slot is shifted by the panel count, so with 4 panels slot 1 becomes 5.
     */
    private void BumpOrderToDb(int slot) {


        try {
            Screen currentScreen = null;
            int recidx = -1;
            isMenuUp = true;
            int screenSlot = slot;

            if (app.KitVideo.getIsSmallScreen()) {
                if (hsvw.getCurrentLeftPage() > 1)
                    screenSlot += app.KitVideo.getNoPanels();
            }

            for (int i = 0; i < screenArray.size(); i++) {
                currentScreen = screenArray.get(i);

                // The first entry whose slotNum matches is taken; if none matches, recidx stays -1
                // and the database is left alone.
                if (currentScreen.slotNum == screenSlot) {

                    // The extra time update runs only when POS type is 1, and it runs before the
                    // bump time is recorded.
                    if (app.KitVideo.getPosType() == DBAdapter.USE_WITH_BOH)
                        updateTimeOnTrans(currentScreen.timeStore, true, currentScreen.screenHeader, currentScreen);

                    currentScreen.timeBump = System.currentTimeMillis();
                    recidx = i;
                    break;
                }
            }

            if (recidx >= 0) {

                SQLiteDatabase mDatabase = DBAdapter.getInstance().openDatabase();

                try {
                    // The bump time is stored before the service starts, so the service is started
                    // only after the row is marked.
                    db.updateTimeRecordOnPOSTRANS(System.currentTimeMillis(), currentScreen.ticketID);

                    Intent postOrderIntent = new Intent(this, PostOrderIntentService.class);
                    postOrderIntent.putExtra("PostOrderType", "BumpOrder");
                    postOrderIntent.putExtra("ticketId", currentScreen.ticketID);
                    app.startService(postOrderIntent);

                    // keep at most 25 bumped records
                    // Deletes only when more than 25 rows exist. For example, with 30 rows,
                    // difference is 5 and the first five rows in cursor order are checked. A
                    // row is deleted only when postStatus is 2, using the delete method that
                    // matches its pos value of 1, 2 or 4.
                    try (Cursor cpos = db.getAllPOSTransBumpedEntries(mDatabase)) {
                        int difference = cpos.getCount() - 25;

                        if (difference >= 0) {

                            for (int i = 0; i < difference; i++) {
                                cpos.moveToPosition(i);
                                long deleteTicket = cpos.getLong(cpos.getColumnIndexOrThrow("ticketID"));
                                int pos = cpos.getInt(cpos.getColumnIndex("pos"));
                                int status = cpos.getInt(cpos.getColumnIndex("postStatus"));

                                if (status == 2) {
                                    if (pos == DBAdapter.ALOHA) {
                                        db.deletePosTranRecordbyTicketID_ALOHA(deleteTicket);
                                    } else if (pos == DBAdapter.LEAF) {
                                        db.deletePosTranRecordbyTicketID_LEAF(deleteTicket);
                                    } else if (pos == DBAdapter.SQUARE) {
                                        db.deletePosTranRecordbyTicketID_SQUARE(deleteTicket);
                                    }

                                }

                            }
                        }
                    } catch (Exception ex1) {
                        // cleanup failed: close the database and leave without resetting the bump state
                        DBAdapter.getInstance().closeDatabase();
                        // Returning here skips removing the entry, resetting ScreenIndex and
                        // isMenuUp, and refreshing the title.
                        return;
                    }

                    // Removal happens only after the database work succeeds; if that work throws,
                    // the entry stays on screen.
                    screenArray.remove(recidx);

                    numScreenRecords--;

                    updateScreen();
                } catch (Exception ex2) {
                    // not reported; the database is still closed below
                }

                DBAdapter.getInstance().closeDatabase();

            }

        } catch (Exception ex0) {
            // Any failure outside the database block is shown as a short toast with the exception
            // message, and the method still goes on to reset state below.
            Context context = getApplicationContext();
            int duration = Toast.LENGTH_SHORT;

            Toast toast = Toast.makeText(context, "Error bumping ord: " + ex0.getMessage(), duration);
            toast.show();
        }
        this.ScreenIndex = 0;
        isMenuUp = false;

        setMainTitle();
    }

    /**
     * The Account is built on the calling thread, but the title, made from the account and the
     * ticket count, is set on the UI thread because this can be called from other threads.
     */
    public void setMainTitle() {

        final Account account = new Account(this);
        runOnUiThread(new Runnable() {
            public void run() {
                setTitle(Utilities.getTitleFormat(account.email, account.device_name, db.getCountOfPOSTrans()));
            }
        });

    }

    /**
     * Refills slots from recbumped onward after a bump. Each slot n takes screenArray[n] or is
     * cleared once n reaches the loop end. For example, 3 entries with recbumped 0 fill slots 1
     * and 2 from indexes 1 and 2 and clear slot 3.
     */
    private void UpdateAfterBump(int recbumped, int bumpbtn) {

        try {

            int i = ScreenIndex;

            // With 5 panels there are 10 slots, otherwise 8. The end is clamped to the list size,
            // or raised by one when the list is longer. For example, 12 entries with 5 panels give
            // 11, so slot 10 gets index 10.
            int endloop;
            if (app.KitVideo.getNoPanels() == 5)
                endloop = 10;
            else
                endloop = 8;


            if (screenArray.size() < endloop)
                endloop = screenArray.size();
            else if (screenArray.size() > endloop)
                endloop++;

            for (i = recbumped; i < endloop; i++) {

                Screen currentScreen = null;

                if ((i + 1) < endloop)
                    currentScreen = screenArray.get(i + 1);

                switch (i + 1) {
                    case 1:
                        if (screenArray.size() > 0) {

                            if (currentScreen != null) {
                                updateAfterBumpCurrentScreen(orderDetail1, chroTime1, chroTime2, currentScreen, textName1, 1);
                                numPostedOnScreen = 1;
                            } else {
                                updateAfterBumpCurrentScreenIsNull(orderDetail1, chroTime1, header1layout, textName1, textNameDate1);
                            }
                        }
                        break;
                    case 2:
                        if (screenArray.size() > 0) {
                            if (currentScreen != null) {
                                updateAfterBumpCurrentScreen(orderDetail2, chroTime2, chroTime3, currentScreen, textName2, 2);
                                numPostedOnScreen = 2;
                            } else {
                                updateAfterBumpCurrentScreenIsNull(orderDetail2, chroTime2, header2layout, textName2, textNameDate2);
                            }
                        }
                        break;

                    case 3:
                        if (screenArray.size() > 0) {
                            if (currentScreen != null) {
                                updateAfterBumpCurrentScreen(orderDetail3, chroTime3, chroTime4, currentScreen, textName3, 3);
                                numPostedOnScreen = 3;
                            } else {
                                updateAfterBumpCurrentScreenIsNull(orderDetail3, chroTime3, header3layout, textName3, textNameDate3);
                            }
                        }
                        break;
                    case 4:
                        if (screenArray.size() > 0) {
                            if (currentScreen != null) {
                                updateAfterBumpCurrentScreen(orderDetail4, chroTime4, chroTime5, currentScreen, textName4, 4);
                                numPostedOnScreen = 4;
                            } else {
                                updateAfterBumpCurrentScreenIsNull(orderDetail4, chroTime4, header4layout, textName4, textNameDate4);
                            }
                        }
                        break;

                    case 5:
                        if (screenArray.size() > 0) {
                            if (currentScreen != null) {
                                updateAfterBumpCurrentScreen(orderDetail5, chroTime5, chroTime6, currentScreen, textName5, 5);
                                numPostedOnScreen = 5;
                            } else {
                                updateAfterBumpCurrentScreenIsNull(orderDetail5, chroTime5, header5layout, textName5, textNameDate5);
                            }
                        }
                        break;

                    case 6:
                        if (screenArray.size() > 0) {
                            if (currentScreen != null) {
                                updateAfterBumpCurrentScreen(orderDetail6, chroTime6, chroTime7, currentScreen, textName6, 6);
                                numPostedOnScreen = 6;
                            } else {
                                updateAfterBumpCurrentScreenIsNull(orderDetail6, chroTime6, header6layout, textName6, textNameDate6);
                            }
                        }
                        break;
                    case 7:
                        if (screenArray.size() > 0) {
                            if (currentScreen != null) {
                                updateAfterBumpCurrentScreen(orderDetail7, chroTime7, chroTime8, currentScreen, textName7, 7);
                                numPostedOnScreen = 7;
                            } else {
                                updateAfterBumpCurrentScreenIsNull(orderDetail7, chroTime7, header7layout, textName7, textNameDate7);
                            }
                        }
                        break;
                    case 8:
                        if (screenArray.size() > 0) {
                            if (currentScreen != null) {
                                updateAfterBumpCurrentScreen(orderDetail8, chroTime8, chroTime9, currentScreen, textName8, 8);
                                numPostedOnScreen = 8;
                            } else {
                                updateAfterBumpCurrentScreenIsNull(orderDetail8, chroTime8, header8layout, textName8, textNameDate8);
                            }
                        }
                        break;
                    case 9:
                        if (screenArray.size() > 0) {
                            // Slots 9 and 10 are cleared instead of filled unless five panels are
                            // in use.
                            if (app.KitVideo.getNoPanels() == 5 && currentScreen != null) {
                                updateAfterBumpCurrentScreen(orderDetail9, chroTime9, chroTime10, currentScreen, textName9, 9);
                                numPostedOnScreen = 9;
                            } else {
                                updateAfterBumpCurrentScreenIsNull(orderDetail9, chroTime9, header9layout, textName9, textNameDate9);
                            }
                        }
                        break;
                    case 10:
                        if (screenArray.size() > 0) {
                            if (app.KitVideo.getNoPanels() == 5 && currentScreen != null) {
                                updateAfterBumpCurrentScreen(orderDetail10, chroTime10, chroTime10, currentScreen, textName10, 10);
                                numPostedOnScreen = 10;
                            } else {
                                updateAfterBumpCurrentScreenIsNull(orderDetail10, chroTime10, header10layout, textName10, textNameDate10);
                            }
                        }
                        break;

                    default:
                        break;
                }


            }
        } catch (Exception ex0) {
            Context context = getApplicationContext();
            int duration = Toast.LENGTH_LONG;

            Toast toast = Toast.makeText(context, "Error bumping ord: " + ex0.getMessage(), duration);
            toast.show();
        }
    }

    /**
     * Redraws one slot with the given ticket by passing the detail view, entry, slot number and
     * timer to runUIUpdate with false.
     */
    public void updateAfterBumpCurrentScreen(TextView orderDetail, final Chronometer chroTime, final Chronometer chroTimePrevious, Screen currentScreen, TextView textName, int slot) {


        runUIUpdate(orderDetail, currentScreen, false, slot, chroTime);

    }

    /**
     * Empties a slot: it clears texts and header background, hides the detail, removes the click
     * handler and stops the timer. The colour 0x000000 has zero alpha, so the header becomes
     * transparent.
     */
    public void updateAfterBumpCurrentScreenIsNull(TextView orderDetail, final Chronometer chroTime, LinearLayout headerLayout, TextView header, TextView textNameDate) {


        orderDetail.setText("");
        header.setText("");
        textNameDate.setText("");

        // setBackground exists only from API 16, so older devices use the deprecated
        // setBackgroundDrawable.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN)
            header.setBackgroundDrawable(null);
        else
            header.setBackground(null);


        orderDetail.setVisibility(View.INVISIBLE);
        headerLayout.setOnClickListener(null);
        headerLayout.setBackgroundColor(0x000000);


        chroTime.stop();
        chroTime.setText("");

        // Only the first and bottom timers have their tick listener removed; other slots keep
        // theirs after being stopped.
        if (chroTime == chroTime1)
            chroTime.setOnChronometerTickListener(null);

        if (chroTime1btm != null) {
            if (chroTime == chroTime1btm)
                chroTime.setOnChronometerTickListener(null);
        }


    }

/*
 * Runs the kitchen display activity: it wires auto-repeating scroll buttons to order text, recalls
 * closed ("bumped") orders from the local database back onto the screen, and handles the options
 * menu. Every database read opens the shared instance through
 * DBAdapter.getInstance().openDatabase() and calls closeDatabase() on the way out, while the
 * writes go through the static db adapter. Recall stamps a ticket with the current time in
 * milliseconds and then calls updateScreen(). Opening preferences first copies the current display
 * settings into static fields. When the preferences activity returns under request code 0, those
 * copies are compared with the new values, and any difference restarts the app through the splash
 * screen.
 */

	/**
	 * Shows the scroll buttons only when the text is taller than the view. Example: 20 lines at 30
	 * px give 600 px of content; in a 400 px view, scrollingHeight is 200. Each held button then
	 * scrolls by half a line (15 px) every 50 ms.
	 */
	public void setupScrolling(final TextView tv, Button scrollUp, Button scrollDown) {
		final int textViewHeight = tv.getHeight();
		final int lineHeight = tv.getLineHeight();
		final int totalHeight = tv.getLineCount() * lineHeight;
		// Measured once when this method is called, so text added later is not reflected until
		// setupScrolling is called again.
		final int scrollingHeight = totalHeight - textViewHeight;
		// If the all or nearly all of the text is visible, then we don't need
		// scroll buttons
		if (totalHeight > textViewHeight) {
			scrollUp.setVisibility(View.VISIBLE);
			scrollDown.setVisibility(View.VISIBLE);

			scrollDown.setOnTouchListener(new View.OnTouchListener() {

				Runnable mAction = new Runnable() {
					public void run() {
						// Keeps scrolling down while the offset is at most scrollingHeight plus
						// one line. With the numbers above, the last step goes from 225 to 240,
						// past the 230 limit.
						if (tv.getScrollY() <= scrollingHeight + lineHeight) {
							tv.scrollBy(0, lineHeight / 2);
						}
						// The runnable always reposts itself, so repetition stops only when
						// ACTION_UP removes it.
						mHandler.postDelayed(this, 50);
					}
				};

				private Handler mHandler;

				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						// A second ACTION_DOWN while a handler exists is consumed, so only one
						// repeating runnable runs per button.
						if (mHandler != null)
							return true;
						mHandler = new Handler();
						mHandler.postDelayed(mAction, 50);
						break;
					case MotionEvent.ACTION_UP:
						if (mHandler == null)
							return true;
						// Removing the callback and dropping the handler lets the next press start
						// a fresh repeat cycle.
						mHandler.removeCallbacks(mAction);
						mHandler = null;
						break;
					}
					// Returning false leaves the event unconsumed after starting or stopping the
					// repeat.
					return false;
				}

			});

			scrollUp.setOnTouchListener(new View.OnTouchListener() {

				Runnable mAction = new Runnable() {
					public void run() {
						// Moves up by half a line per tick while the scroll offset is not zero.
						if (tv.getScrollY() != 0) {
							tv.scrollBy(0, -lineHeight / 2);
						}
						mHandler.postDelayed(this, 50);
					}
				};

				private Handler mHandler;

				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						if (mHandler != null)
							return true;
						mHandler = new Handler();
						mHandler.postDelayed(mAction, 50);
						break;
					case MotionEvent.ACTION_UP:
						if (mHandler == null)
							return true;
						mHandler.removeCallbacks(mAction);
						mHandler = null;
						break;
					}
					return false;
				}
			});
		}

		else if (scrollUp.getVisibility() == View.VISIBLE || scrollUp.getVisibility() == View.VISIBLE) {
			scrollUp.setVisibility(View.INVISIBLE);
			scrollDown.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Recalls the most recently listed bumped entry, meaning the last cursor row, by stamping its
	 * recall time and redrawing. If there are no rows, it shows a "nothing to recall" dialog
	 * instead.
	 */
	public void postBumpedOrderToScreen() {

		SQLiteDatabase mDatabase = DBAdapter.getInstance().openDatabase();
		try {
			long recalledTicket = 0;
			Cursor cpos = db.getAllPOSTransBumpedEntries(mDatabase);
			if (cpos.getCount() > 0) {

				cpos.moveToLast();
				recalledTicket = cpos.getLong(cpos.getColumnIndexOrThrow("ticketID"));
				long timedisplayed = System.currentTimeMillis();
				db.updateRecalledTimePOSTRANS(timedisplayed, recalledTicket);
				updateScreen();
			} else {
				AlertDialog.Builder noRecallOrdersDialog = new AlertDialog.Builder(KDS.this);
				noRecallOrdersDialog.setTitle("No orders available to recall.");
				noRecallOrdersDialog.setNegativeButton("Close", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
				AlertDialog buildNoOrdersDialog = noRecallOrdersDialog.create();
				buildNoOrdersDialog.show();

			}
		} catch (Exception e) {
		}

		DBAdapter.getInstance().closeDatabase();
	}

	/**
	 * Recalls a specific ticket chosen from the closed-orders list, then redraws the screen and
	 * refreshes the title.
	 */
	public void pushBumpedOrderToScreen(long ticketID) {
		long timedisplayed = System.currentTimeMillis();
		db.updateRecalledTimePOSTRANS(timedisplayed, ticketID);
		// Call screen update to force refresh
		updateScreen();
		setMainTitle();
	}

	/**
	 * Builds a dialog listing every bumped order from getAllBumpedOrders. Tapping an entry shows
	 * its header and plain text with Recall and Cancel buttons. "Clear Orders" asks for
	 * confirmation before deleting the listed orders. An empty list gets the "nothing to recall"
	 * dialog.
	 */
	public void showBumpedOrders() {
		try {
			final ArrayList<Screen> bumpedOrders = getAllBumpedOrders();
			if (bumpedOrders.size() > 0) {
				Resources res = getResources();
				AlertDialog.Builder currentOrders = new AlertDialog.Builder(KDS.this);
				currentOrders.setCancelable(true);
				currentOrders.setTitle("Closed Orders");
				BumpedOrderAdapter adapter = new BumpedOrderAdapter(KDS.this, bumpedOrders, res);
				currentOrders.setAdapter(adapter, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int position) {
						// The list is final and captured by the listeners, so dialog positions map
						// directly onto this same list.
						final Screen currentOrder = bumpedOrders.get(position);
						AlertDialog.Builder selectedDialog = new AlertDialog.Builder(KDS.this);
						selectedDialog.setTitle(currentOrder.screenHeader);
						// Html.fromHtml followed by toString strips the markup so the stored HTML
						// display text shows as plain text.
						selectedDialog.setMessage(Html.fromHtml(currentOrder.screenDisplay).toString());
						selectedDialog.setPositiveButton("Recall", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Update the times and retrieve the current
								// Order
								pushBumpedOrderToScreen(currentOrder.ticketID);
								// After the local recall, the service is told which ticket was
								// recalled through the "PostOrderType" and "ticketId" extras.
								Intent newIntent = new Intent(KDS.this, PostOrderIntentService.class);
								newIntent.putExtra("PostOrderType", "RecallOrder");
								newIntent.putExtra("ticketId", currentOrder.ticketID);
								app.startService(newIntent);
							}
						});
						selectedDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						});
						AlertDialog buildDialog = selectedDialog.create();
						buildDialog.show();

					}
				});
				currentOrders.setPositiveButton("Clear Orders", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						AlertDialog.Builder noRecallOrdersDialog = new AlertDialog.Builder(KDS.this);
						noRecallOrdersDialog.setTitle("Are you sure you would like to clear all old orders?");
						noRecallOrdersDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
						noRecallOrdersDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// pos: 1 = Aloha, 2 = Leaf, 4 = Square
								for (int i = 0; i < bumpedOrders.size(); i++) {
									Screen current = bumpedOrders.get(i);
									if (current.pos == DBAdapter.ALOHA) {
										db.deletePosTranRecordbyTicketID_ALOHA(current.ticketID);
									} else if (current.pos == DBAdapter.LEAF) {
										db.deletePosTranRecordbyTicketID_LEAF(current.ticketID);
									} else if (current.pos == DBAdapter.SQUARE) {
										db.deletePosTranRecordbyTicketID_SQUARE(current.ticketID);
									}
								}
							}
						});
						AlertDialog buildNoOrdersDialog = noRecallOrdersDialog.create();
						buildNoOrdersDialog.show();
					}
				});

				AlertDialog alert = currentOrders.create();
				alert.show();
			} else {
				AlertDialog.Builder noRecallOrdersDialog = new AlertDialog.Builder(KDS.this);
				noRecallOrdersDialog.setTitle("No orders available to recall.");
				noRecallOrdersDialog.setNegativeButton("Close", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
				AlertDialog buildNoOrdersDialog = noRecallOrdersDialog.create();
				buildNoOrdersDialog.show();
			}

		} catch (Exception e) {
		}
	}

	/**
	 * Turns every bumped POS entry into display Screens. Rows come from
	 * getAllPOSTransBumpedEntriesOrderByReceived with argument 0, and each row is sent to
	 * getAlohaOrder, getLeafOrder or getSquareOrder according to its pos column. Every Screen
	 * returned is appended in cursor order. Rows with other pos values add nothing.
	 */
	private ArrayList<Screen> getAllBumpedOrders() {

		ArrayList<Screen> currentScreenArray = new ArrayList<Screen>();
		try {
			SQLiteDatabase mDatabase = DBAdapter.getInstance().openDatabase();
			boolean newOrder;
			Cursor cpos;
			int pos = -1;
			long ticketID = 0;
			String timeOrder;
			String timeStore;
			long timeBump;
			int btm;
			try {
				// A failure while reading the first row closes the database and returns the list
				// collected so far, which is empty at that point.
				cpos = db.getAllPOSTransBumpedEntriesOrderByReceived(mDatabase, 0);

				if (cpos.moveToFirst()) {

					pos = cpos.getInt(cpos.getColumnIndex("pos"));
					ticketID = cpos.getLong(cpos.getColumnIndexOrThrow("ticketID"));
					timeOrder = cpos.getString(cpos.getColumnIndex("timeOrder"));
					timeStore = cpos.getString(cpos.getColumnIndex("timeStore"));
					timeBump = cpos.getLong(cpos.getColumnIndex("timeBump"));
					btm = cpos.getInt(cpos.getColumnIndex("btm"));
					newOrder = true;

					if (newOrder == true) {
						if (pos == DBAdapter.ALOHA) {
							ArrayList<Screen> alohaScreens = getAlohaOrder(ticketID, pos, timeStore, timeBump, btm);
							if (alohaScreens.size() > 0) {
								for (int i = 0; i < alohaScreens.size(); i++)
									currentScreenArray.add(alohaScreens.get(i));
							}

						} else if (pos == DBAdapter.LEAF) {
							ArrayList<Screen> leafScreens = getLeafOrder(ticketID, pos, timeStore, timeBump, btm);
							if (leafScreens.size() > 0) {
								for (int i = 0; i < leafScreens.size(); i++)
									currentScreenArray.add(leafScreens.get(i));
							}
						} else if (pos == DBAdapter.SQUARE) {
							// The Square branch passes timeOrder, while the other two branches
							// pass timeStore.
							ArrayList<Screen> squareScreens = getSquareOrder(ticketID, pos, timeOrder, timeBump, btm);
							if (squareScreens.size() > 0) {
								for (int i = 0; i < squareScreens.size(); i++)
									currentScreenArray.add(squareScreens.get(i));
							}
						}
					}
				}
			} catch (Exception e) {
				DBAdapter.getInstance().closeDatabase();
				return currentScreenArray;
			}

			// move to the next order received
			while (cpos.moveToNext()) {
				pos = cpos.getInt(cpos.getColumnIndex("pos"));
				ticketID = cpos.getLong(cpos.getColumnIndexOrThrow("ticketID"));
				timeStore = cpos.getString(cpos.getColumnIndex("timeStore"));
				timeOrder = cpos.getString(cpos.getColumnIndex("timeOrder"));
				timeBump = cpos.getLong(cpos.getColumnIndex("timeBump"));
				btm = cpos.getInt(cpos.getColumnIndex("btm"));

				newOrder = true;

				if (newOrder) {
					if (pos == DBAdapter.ALOHA) {
						ArrayList<Screen> alohaScreens = getAlohaOrder(ticketID, pos, timeStore, timeBump, btm);
						if (alohaScreens.size() > 0) {
							for (int i = 0; i < alohaScreens.size(); i++)
								currentScreenArray.add(alohaScreens.get(i));
						}
					} else if (pos == DBAdapter.LEAF) {
						ArrayList<Screen> leafScreens = getLeafOrder(ticketID, pos, timeStore, timeBump, btm);
						if (leafScreens.size() > 0) {
							for (int i = 0; i < leafScreens.size(); i++)
								currentScreenArray.add(leafScreens.get(i));
						}
					} else if (pos == DBAdapter.SQUARE) {
						ArrayList<Screen> squareScreens = getSquareOrder(ticketID, pos, timeOrder, timeBump, btm);
						if (squareScreens.size() > 0) {
							for (int i = 0; i < squareScreens.size(); i++)
								currentScreenArray.add(squareScreens.get(i));
						}
					}
				}
			}
			cpos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		DBAdapter.getInstance().closeDatabase();
		return currentScreenArray;
	}

	/**
	 * Bottom-half counterpart of postBumpedOrderToScreen, with no empty check. On an empty cursor
	 * the column read throws, the catch swallows it, and nothing is redrawn.
	 */
	public void postBumpedOrderToScreenBtm() {

		SQLiteDatabase mDatabase = DBAdapter.getInstance().openDatabase();
		try {
			long recalledTicket = 0;
			Cursor cpos = db.getAllPOSTransBumpedEntriesBtm(mDatabase);

			cpos.moveToLast();
			recalledTicket = cpos.getLong(cpos.getColumnIndexOrThrow("ticketID"));
			long timedisplayed = System.currentTimeMillis();
			db.updateRecalledTimePOSTRANS(timedisplayed, recalledTicket);
			// Call screen update to force refresh
			updateScreen();
		} catch (Exception e) {
		}
		DBAdapter.getInstance().closeDatabase();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu, menu);
		return true;
	}

	/**
	 * Writes the installed package's versionName into the version menu item each time the menu
	 * opens; if the lookup fails, the item keeps its existing title.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu aMenu) {
		super.onPrepareOptionsMenu(aMenu);
		// Get App Version Number and set it as the title of the version
		// menu item
		MenuItem version = aMenu.findItem(R.id.version);
		try {
			String versionName = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
			version.setTitle(versionName);
		} catch (Exception e) {
		} 
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Handle item selection
		switch (item.getItemId()) {
		case R.id.refresh:
			// Refresh Main Screens
			if (!refreshPressed) {
				refreshPressed = true;
				kitchenTransFlag = false;
				kitchenTransBtmFlag = false;
				screenbumped = true;
			}
			updateScreen();
			break;
		case R.id.Prefs:

			displayPreferences(item.getItemId());

			break;
		// Print Order shows only a placeholder "Coming Soon!" dialog.
		case R.id.PrintOrder:
			// Disable Print Order
			AlertDialog.Builder builder = new AlertDialog.Builder(KDS.this);
			builder.setTitle("Label Printer");
			builder.setMessage("Coming Soon!");
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					dialogInterface.dismiss();
				}
			});

			AlertDialog alert1 = builder.create();
			alert1.show();
			break;
		case R.id.RecallOrder:
			// Recall One Order from Order List
			if ((KdsApplication.KitVideo.getIsPresentationDisplay()) && (KdsApplication.KitVideo.getSplitScreen())) {
				final ArrayList<String> chooseCurrentOrBumped = new ArrayList<String>();
				chooseCurrentOrBumped.add("Top");
				chooseCurrentOrBumped.add("Bottom");

				AlertDialog.Builder currentOrBumpedListDialog = new AlertDialog.Builder(KDS.this);
				currentOrBumpedListDialog.setTitle("Recall Order Top or Bottom");
				final ArrayAdapter<String> adapt = new ArrayAdapter<String>(this, R.layout.listview,
						chooseCurrentOrBumped);
				currentOrBumpedListDialog.setAdapter(adapt, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int position) {
						// get the button name that was pushed
						String selected = chooseCurrentOrBumped.get(position);
						if (selected == "Top") {
							postBumpedOrderToScreen();
						} else if (selected == "Bottom") {
							postBumpedOrderToScreenBtm();
						}
					}
				});
				AlertDialog alert = currentOrBumpedListDialog.create();
				alert.show();
			} else {
				showBumpedOrders();
			}
			break;

		case R.id.help:
			showHelpDialog();

			break;

		case R.id.ping:
			sendPing();

			break;

		case R.id.debug:
			// Adds the device MAC and IP as Crashlytics keys, each in its own try so one failing
			// lookup does not skip the other. It then always throws a RuntimeException, prefixed
			// with the account email when there is one.
			Account account = new Account(getApplicationContext());
			try {
				CrashlyticsCore.getInstance().setString("Mac Address", KdsApplication.KitVideo.getmacID());
			} catch (Exception e) {
			}
			try {
				CrashlyticsCore.getInstance().setString("IP Address", KdsApplication.KitVideo.getDeviceIP());

			} catch (Exception e) {
			}

			if (account.email != null) {
				throw new RuntimeException(account.email + " :: Debug Button Pressed");
			} else {
				throw new RuntimeException("Debug Button Pressed");
			}
		}

		// Every menu id, handled or not, reports the selection as consumed, except Debug, which
		// never returns.
		return true;
	}

	/**
	 * Must run before the preferences screen opens, because onActivityResult decides whether to
	 * restart by comparing these snapshots with the new settings. The request code 0 must match
	 * the case in onActivityResult.
	 */
	public void displayPreferences(int id) {

		isMenuUp = true;

		// Remember the current settings so changes can be detected on return
		curcolumnsetting = (KdsApplication.KitVideo.getNoPanels());
		tmpStatusFlag = KdsApplication.KitVideo.getIsValidServer();
		btnsPosit = KdsApplication.KitVideo.getButtonsLocation();
		panelText = KdsApplication.KitVideo.getPanelText();
		bumpButtonHeight = KdsApplication.KitVideo.getBumpButtonHeightLocation();
		screenID = KdsApplication.KitVideo.getscreenID();
		aloha = KdsApplication.KitVideo.getUsingTwoDisplayNames();
		pos360 = KdsApplication.KitVideo.getFilterDTAndToGo();
		splitscreen = KdsApplication.KitVideo.getSplitScreen();
		presentationdisplay = KdsApplication.KitVideo.getIsPresentationDisplay();
		presentationType = KdsApplication.KitVideo.getDisplayType();

		/* Open the preferences screen */
		Intent settingsActivity = new Intent(getBaseContext(), PreferenceWithHeader.class);
		try {
			startActivityForResult(settingsActivity, ACTIVITY_EDIT);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// After the user presses the "back" arrow button, we need to read the
		// new user prefs.

		switch (requestCode) {
		case ACTIVITY_EDIT:
			// Settings are reloaded only when the preferences activity returns RESULT_OK and the
			// POS type is neither 4 nor 2. For those two types, changes never trigger the restart
			// path.
			if (resultCode == RESULT_OK) {
				// Not for POS type 4 (Square) or 2 (Leaf)
				if ((KdsApplication.KitVideo.getPosType() != DBAdapter.USE_TO_GO_ORDER_ONLY)
						&& (KdsApplication.KitVideo.getPosType() != DBAdapter.USE_WITHOUT_BOH)) {
					getKDSScreens();
					getPrinters();

					boolean restart = false;
					// Screens, printers and the device record are refreshed before the comparison,
					// so these run even when no display setting changed.
					insertDeviceDataRecord();

					// Restart the app if any display setting has changed
					if (!((btnsPosit == KdsApplication.KitVideo.getButtonsLocation())
							&& (curcolumnsetting == KdsApplication.KitVideo.getNoPanels())
							&& (bumpButtonHeight == KdsApplication.KitVideo.getBumpButtonHeightLocation())
							&& (panelText == KdsApplication.KitVideo.getPanelText())
							&& (aloha == KdsApplication.KitVideo.getUsingTwoDisplayNames())
							&& (pos360 == KdsApplication.KitVideo.getFilterDTAndToGo())
							&& (splitscreen==KdsApplication.KitVideo.getSplitScreen())
							&& (presentationdisplay==KdsApplication.KitVideo.getIsPresentationDisplay())
							&& (presentationType==KdsApplication.KitVideo.getDisplayType())
							)) {
						restart = true;
					}

					if (restart) {
						appRestarting = true;
						// The dialog cannot be cancelled, so the only way out is OK, which
						// finishes this activity and launches SplashScreen.
						AlertDialog restartDialog = new AlertDialog.Builder(KDS.this).create();
						restartDialog.setCancelable(false);
						restartDialog.setMessage("Updating display configuration");
						maxNumPOSTRANS = 0;

						restartDialog.setButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();

								KDS.this.finish();                   // End the current activity
								Intent apptorestart = new Intent(KDS.this, SplashScreen.class);
								KDS.this.startActivity(apptorestart);  // Fire up a new activity

							}
						});

						restartDialog.show();
					}
				}

			}
			break;
		}
		// Indicating this activity is no longer running so new data can be
		// pushed to screen
		isMenuUp = false;
		if (!appRestarting)
			setMainTitle();
	}

/*
 * Loads and saves this kitchen display's device settings, keeping the shared app.KitVideo object
 * in step with a single device-info row in the local SQLite store. Reading substitutes a fixed
 * default for any optional column that cannot be read. Writing replaces the stored device entries
 * with the current settings. Timestamps and date strings come from the device clock shifted by the
 * static serverTimeDifferenceMilliseconds. Each database step is bracketed by
 * DBAdapter.getInstance().openDatabase() and closeDatabase(), so those calls must stay paired.
 * Order items are rendered as HTML font fragments using the size and colours held in the static
 * itemattr.
 */

    /**
     * Does nothing until presentationTitle is assigned, but presentationTitleBtm and
     * presentationVersion are used without their own checks, so all three must be set together.
     * The bottom label is only written when two display names and split screen are both on;
     * otherwise it keeps its old text.
     */
    public void setPresentationTitle() {
        if (presentationTitle != null) {
            if (app.KitVideo.getUsingTwoDisplayNames() && app.KitVideo.getSplitScreen())
            {
                presentationTitle.setText("Screen: "+ app.KitVideo.getScreenName());
                presentationTitleBtm.setText("BTM: "+ app.KitVideo.getScreenNamebtm());
            } else {
                presentationTitle.setText("Screen: "+ app.KitVideo.getScreenName());
            }
            presentationVersion.setText("Version: "+ sAppVer);
            presMenuTitle = presentationTitle.getText().toString();
        }
    }

    /**
     * Builds month/day/year hour:minute:second in 24-hour form without zero padding. Month is
     * zero-based in GregorianCalendar, hence the +1, and 9 hours 5 minutes 3 seconds prints as
     * "9:5:3". When the offset is 0 this reads app.KitVideo, so app must be set or it throws.
     */
    static String GetCurrentTimeStamp()
    {
        Long time = System.currentTimeMillis();
        Long updatedTime;
        if (serverTimeDifferenceMilliseconds != 0) {
            updatedTime = time + serverTimeDifferenceMilliseconds;
        } else {
            if (app.KitVideo.getPosType() == DBAdapter.USE_TO_GO_ORDER_ONLY || app.KitVideo.getPosType() == DBAdapter.USE_WITH_BOH ) {

            }
            updatedTime = time;
        }
        // The calendar uses the device's default time zone, so the fields are local time.
        GregorianCalendar gcal = new GregorianCalendar();
        gcal.setTimeInMillis(updatedTime);

        return Integer.toString(gcal.get(GregorianCalendar.MONTH) + 1) + "/" +
                Integer.toString(gcal.get(GregorianCalendar.DAY_OF_MONTH)) + "/" +
                Integer.toString(gcal.get(GregorianCalendar.YEAR)) + " " +
                Integer.toString(gcal.get(GregorianCalendar.HOUR_OF_DAY)) + ":" +
                Integer.toString(gcal.get(GregorianCalendar.MINUTE)) + ":" +
                Integer.toString(gcal.get(GregorianCalendar.SECOND));
    }

    /**
     * On any failure it calls FixDeviceInfo, opens SplashScreen and returns without loading. The
     * finally block closes the cursor and the database on both the normal and the error path.
     */
    private void loadDeviceInformation() {
        SQLiteDatabase mDatabase = DBAdapter.getInstance().openDatabase();
        Cursor cpos = null;
        try {
            // The cursor is passed on unmoved, so getDeviceInfo must return it positioned on the
            // device row for the reads below to succeed.
            cpos = db.getDeviceInfo(mDatabase);

            // Reading a required column fails early when the device record is missing or broken
            cpos.getString(cpos.getColumnIndex("screenIP"));
            setDeviceDataFromDB(cpos);
        } catch (Exception ex) {
            db.FixDeviceInfo();
            Intent startAct = new Intent(this,SplashScreen.class);
            startActivity(startAct);
            return;
        } finally {
            if (cpos != null) {
                cpos.close();
            }
            // Pairs with the openDatabase call at the top of the method, including when the catch
            // block returned early.
            DBAdapter.getInstance().closeDatabase();
        }
    }

    /**
     * Replaces every space and every colon with a hyphen and leaves all other characters alone, so
     * "12 3:4" becomes "12-3-4". A null argument throws NullPointerException.
     */
    public static String GetTimeStampwithMinus(String storeDate) {
        String ts;
        ts = storeDate.replace(" ", "-");
        ts = ts.replace(":","-");
        return ts;
    }

    /**
     * Formats as year-month-day, with month and day zero-padded by %tm and %td.
     */
    public static String GetCurrentDatewithMinus() {
        Date dateNow = new Date ();
        // The offset is added in both branches; when it is 0 the date is the device's own.
        if (serverTimeDifferenceMilliseconds != 0) {
            long currentTime = dateNow.getTime() + serverTimeDifferenceMilliseconds;
            dateNow.setTime(currentTime);
        } else {
            long currentTime = dateNow.getTime() + serverTimeDifferenceMilliseconds;
            dateNow.setTime(currentTime);
        }
        String ts = String.format("%1$tY-%1$tm-%1$td", dateNow);
        return ts;
    }

    /**
     * Clears the stored device entries and then inserts one row built from app.KitVideo, which
     * loadDeviceInformation later reads back. The arguments are positional, so their order must
     * match the parameter list of db.insertDeviceDataRecord.
     */
    public void insertDeviceDataRecord() {
        DBAdapter.getInstance().openDatabase();
        try {
            db.deleteDeviceEntries();
            db.insertDeviceDataRecord (app.KitVideo.getscreenID(),
                    app.KitVideo.getScreenIP(),
                    app.KitVideo.getServerIP(),
                    app.KitVideo.getHttpVideo(),
                    app.KitVideo.getHttpVideoCheck(),
                    app.KitVideo.getHttpTrans(),
                    app.KitVideo.getHttpRevCenter(),
                    app.KitVideo.getHttpUpdate(),
                    app.KitVideo.getHttpRecipe(),
                    app.KitVideo.getHttpUpdateKDSAPKURL(),
                    app.KitVideo.getHttpBumptime(),
                    app.KitVideo.getPanelDefColorInt(),
                    app.KitVideo.getPanelColorInt(),
                    app.KitVideo.getPanelBumpColorInt(),
                    app.KitVideo.getPanelCautionColorInt(),
                    app.KitVideo.getPanelLateColorInt(),
                    app.KitVideo.getCautionTimeSeconds(),
                    app.KitVideo.getLateTimeSeconds(),
                    app.KitVideo.getDTCautionTimeSeconds(),
                    app.KitVideo.getDTLateTimeSeconds(),
                    app.KitVideo.getPanelTextLocation(),
                    app.KitVideo.getHdrColorTogoLocation(),
                    app.KitVideo.getHdrColorDTtogoLocation(),
                    app.KitVideo.getBumpButtonHeightLocation(),
                    app.KitVideo.getItemTextLocation(),
                    app.KitVideo.GetUseMessaging() ? 1 : 0,
                    app.KitVideo.getNoPanels(),
                    app.KitVideo.getButtonsLocation(),
                    GetCurrentTimeStamp(),
                    app.KitVideo.getPOSSystem(),
                    app.KitVideo.getSplitScreenInt(),
                    app.KitVideo.getPresentationInt(),
                    app.KitVideo.getPosType());

        } catch (Exception e) {
            // Exceptions are printed and swallowed, so the caller is not told when the delete or
            // the insert fails.
            e.printStackTrace();
        }

        // Sits after the try/catch, so it still runs when an Exception was caught.
        DBAdapter.getInstance().closeDatabase();
    }

    /**
     * Both screen names are reset to "NOT-SET" because neither is among the stored columns. The
     * ID, IP and URL columns have no fallback, so a failure there reaches loadDeviceInformation's
     * catch and triggers FixDeviceInfo. Every later column sits in its own try, so one bad column
     * only falls back to its default and the rest still load.
     */
    private void setDeviceDataFromDB(Cursor cursor) {
        app.KitVideo.setScreenName("NOT-SET");
        app.KitVideo.setScreenNamebtm("NOT-SET");
        app.KitVideo.setscreenID(cursor.getInt(cursor.getColumnIndex("screenID")));
        app.KitVideo.setScreenIP(cursor.getString(cursor.getColumnIndex("screenIP")));
        app.KitVideo.setServerIP(cursor.getString(cursor.getColumnIndex("serverIP")));
        if (app.KitVideo.getIsRunningInEmulator()) {
        }

        app.KitVideo.setHttpVideo(cursor.getString(cursor.getColumnIndex("httpVideo")));
        app.KitVideo.setHttpVideoCheck(cursor.getString(cursor.getColumnIndex("httpVideoCheck")));
        app.KitVideo.setHttpTrans(cursor.getString(cursor.getColumnIndex("httpTrans")));
        app.KitVideo.setHttpRevCenter(cursor.getString(cursor.getColumnIndex("httpRevCenter")));
        // Column names do not always match setter names: httpBumpUpdate feeds setHttpUpdate and
        // httpUpdateKDS feeds setHttpUpdateKDSAPKURL.
        app.KitVideo.setHttpUpdate(cursor.getString(cursor.getColumnIndex("httpBumpUpdate")));
        app.KitVideo.setHttpRecipe(cursor.getString(cursor.getColumnIndex("httpRecipe")));
        app.KitVideo.setHttpBumptime(cursor.getString(cursor.getColumnIndex("httpBumpTime")));
        app.KitVideo.setHttpUpdateKDSAPKURL(cursor.getString(cursor.getColumnIndex("httpUpdateKDS")));
        try {
            // getColumnIndex returns -1 for an absent column and reading index -1 throws, so a
            // missing panelBumpColor column yields the default 4.
            app.KitVideo.setPanelBumpColor(cursor.getInt(cursor.getColumnIndex("panelBumpColor")));
        } catch (Exception e) {
            e.printStackTrace();
            app.KitVideo.setPanelBumpColor(4);
        }
        try {
            app.KitVideo.setPanelColor(cursor.getInt(cursor.getColumnIndex("panelColor")));
        } catch (Exception e) {
            e.printStackTrace();
            app.KitVideo.setPanelColor(8);
        }
        try {
            app.KitVideo.setPanelDefColor(cursor.getInt(cursor.getColumnIndex("panelDefColor")));
        } catch (Exception e) {
            e.printStackTrace();
            app.KitVideo.setPanelDefColor(5);
        }
        try {
            app.KitVideo.setPanelCautionColor(cursor.getInt(cursor.getColumnIndex("panelCautionColor")));
        } catch (Exception e) {
            e.printStackTrace();
            app.KitVideo.setPanelCautionColor(2);
        }
        try {
            app.KitVideo.setPanelLateColor(cursor.getInt(cursor.getColumnIndex("panelLateColor")));
        } catch (Exception e) {
            e.printStackTrace();
            app.KitVideo.setPanelLateColor(1);
        }
        try {
            // Only a stored 1 turns messaging on, and any other integer turns it off; an
            // unreadable column turns it on.
            app.KitVideo.SetUseMessaging(cursor.getInt(cursor.getColumnIndex("msgflg")) == 1);
        } catch (Exception e) {
            e.printStackTrace();
            app.KitVideo.SetUseMessaging(true);
        }
        try {
            app.KitVideo.setPanelText(cursor.getInt(cursor.getColumnIndex("panelText")));
        } catch (Exception e) {
            e.printStackTrace();
            app.KitVideo.setPanelText(18);
        }
        try {
            app.KitVideo.setHdrColorTogoPosition(cursor.getInt(cursor.getColumnIndex("hdrColorTogo")));
        } catch (Exception e) {
            e.printStackTrace();
            app.KitVideo.setHdrColorTogoPosition(0);
        }
        try {
            app.KitVideo.setHdrColorDTtogoPosition(cursor.getInt(cursor.getColumnIndex("hdrColorDTtogo")));
        } catch (Exception e) {
            e.printStackTrace();
            app.KitVideo.setHdrColorDTtogoPosition(3);
        }
        try {
            app.KitVideo.setBumpButtonLocation(cursor.getInt(cursor.getColumnIndex("bumpButtonHeightLocation")));
        } catch (Exception e) {
            e.printStackTrace();
            app.KitVideo.setBumpButtonLocation(3);
        }
        try {
            app.KitVideo.setItemText(cursor.getInt(cursor.getColumnIndex("itemText")));
        } catch (Exception e) {
            e.printStackTrace();
            app.KitVideo.setItemText(18);
        }
        try {
            app.KitVideo.setNoPanels(cursor.getInt(cursor.getColumnIndex("numpanels")));
        } catch (Exception e) {
            e.printStackTrace();
            app.KitVideo.setNoPanels(5);
        }
        try {
            // The four time thresholds fall back to 300, 400, 200 and 176 in the order they are
            // read.
            app.KitVideo.setCautionTimeSeconds(cursor.getInt(cursor.getColumnIndex("timeCautionColor")));
        } catch (Exception e) {
            e.printStackTrace();
            app.KitVideo.setCautionTimeSeconds(300);
        }
        try {
            app.KitVideo.setLateTimeSeconds(cursor.getInt(cursor.getColumnIndex("timeLateColor")));
        } catch (Exception e) {
            e.printStackTrace();
            app.KitVideo.setLateTimeSeconds(400);
        }
        try {
            app.KitVideo.setDTCautionTimeSeconds(cursor.getInt(cursor.getColumnIndex("dtTimeCautionColor")));
        } catch (Exception e) {
            e.printStackTrace();
            app.KitVideo.setDTCautionTimeSeconds(200);
        }
        try {
            app.KitVideo.setDTLateTimeSeconds(cursor.getInt(cursor.getColumnIndex("dtTimeLateColor")));
        } catch (Exception e) {
            e.printStackTrace();
            app.KitVideo.setDTLateTimeSeconds(176);
        }
        try {
            app.KitVideo.setPOSSystem(cursor.getInt(cursor.getColumnIndex("pos")));
        } catch (Exception e) {
            e.printStackTrace();
            app.KitVideo.setPOSSystem(0);
        }
        try {
            app.KitVideo.setSplitScreenInt(cursor.getInt(cursor.getColumnIndex("splitScreen")));
        } catch (Exception e) {
            e.printStackTrace();
            app.KitVideo.setSplitScreenInt(0);
        }
        try {
            app.KitVideo.setPresentationInt(cursor.getInt(cursor.getColumnIndex("presentation")));
        } catch (Exception e) {
            e.printStackTrace();
            app.KitVideo.setPresentationInt(0);
        }
        try {
            app.KitVideo.setButtonsLocation(cursor.getInt(cursor.getColumnIndex("btnsOnTop")));
        } catch (Exception e) {
            e.printStackTrace();
            app.KitVideo.setButtonsLocation(2);
        }
        try {
            app.KitVideo.setPosType(cursor.getInt(cursor.getColumnIndex("posType")));
        } catch (Exception e) {
            e.printStackTrace();
            app.KitVideo.setPosType(DBAdapter.USE_BOTH);
        }
    }

    /**
     * Does nothing when posType is 4. Otherwise it stamps the transaction with the raw device time
     * in milliseconds, without the server offset.
     */
    private void updateTimeOnTrans (String storeTime, boolean top, String screenHeader, Screen currentOrder) {
        if (app.KitVideo.getPosType() != DBAdapter.USE_TO_GO_ORDER_ONLY) {
            GetCurrentTimeStamp();
            if (screenHeader.toLowerCase().contains("togoorder.com") && currentOrder.pos == DBAdapter.LEAF && screenHeader.toLowerCase().contains("pre-paid") && currentOrder.pos == DBAdapter.SQUARE) {

            } else {
                DBAdapter.getInstance().openDatabase();
                // For the lower section with two display names in use, the record is matched by
                // ticketID; in every other case it is matched by transNum.
                if (!top) {
                    if (app.KitVideo.getUsingTwoDisplayNames()) {
                        db.updateTimeRecordOnPOSTRANS(System.currentTimeMillis(), currentOrder.ticketID);
                    } else {
                        db.updateTimeRecordOnPOSTRANS(System.currentTimeMillis(), currentOrder.transNum);
                    }
                } else {
                    db.updateTimeRecordOnPOSTRANS(System.currentTimeMillis(), currentOrder.transNum);
                }
                DBAdapter.getInstance().closeDatabase();
            }
        }
    }

    /**
     * Returns one HTML line ending in <br/>. Modifiers only swap itemColor for modiferColor, so
     * quantity 2 of "Fries" becomes "&nbsp;2-Fries" inside a font tag with itemattr's size and
     * colour. itemattr must be assigned first.
     */
    private String formatItemName(int modifier, int itemqty, String itemname) {
        if (modifier == 0) {
            return String.format("<font size='%d' color='%s'>&nbsp;%d-%s</font><br/>", itemattr.itemFontsize, itemattr.itemColor, itemqty, itemname);
        } else {
            return String.format("<font size='%d' color='%s'>&nbsp;%d-%s</font><br/>", itemattr.itemFontsize, itemattr.modiferColor, itemqty, itemname);
        }
    }

    /**
     * Same font fragment without the trailing <br/>, so the caller controls line breaks. Modifier
     * lines get two extra non-breaking spaces, which indents them under their item.
     */
    private String formatItemName2(int modifier, int itemqty, String itemname) {
        String formattedmsg;
        if (modifier == 0) {
            formattedmsg = String.format("<font size='%d' color='%s'>&nbsp;%d-%s</font>", itemattr.itemFontsize, itemattr.itemColor, itemqty, itemname);
        } else {
            formattedmsg = String.format("<font size='%d' color='%s'>&nbsp;&nbsp;&nbsp;%d-%s</font>", itemattr.itemFontsize, itemattr.modiferColor, itemqty, itemname);
        }
        return formattedmsg;
    }

/*
 * Turns pending point-of-sale transaction rows into paged Screen records that hold HTML text for
 * display. postDataToSCREENTRAN reads every transaction row and picks a builder by the row's pos
 * code: getAlohaOrder, getLeafOrder or getSquareOrder. It gathers their Screens into a new list,
 * which then replaces the static screenArray. The builders read the rows for one ticketID and add
 * one HTML line per item through formatItemNameLeaf. Whenever the running line count passes the
 * per-screen limit, they close the page and start another Screen, measuring long items against the
 * width of orderDetail1 to count wrapped lines. All of them share the static db, itemattr and
 * numScreenRecords, and each opens and closes the database through DBAdapter.getInstance() around
 * its own work.
 */


    //Read POS transactions AND POST TO SCREENTRAN *********************************************************
    private void postDataToSCREENTRAN() {
        // Screens are collected in a local list, so a failure partway leaves screenArray with its
        // previous content.
        ArrayList<Screen> currentScreenArray = new ArrayList<>();
        try {
            // Every path out of this method reaches closeDatabase, either in the inner catch or
            // after the outer try, to pair with this open.
            SQLiteDatabase mDatabase = DBAdapter.getInstance().openDatabase();
            Cursor cpos = null;
            try {
                // If the query fails or returns null, the catch below closes the database and
                // returns, leaving screenArray and numScreenRecords unchanged.
                cpos = db.getAllPOSTrans(mDatabase);
                // An empty cursor skips this block, and the while loop below finds no rows either,
                // so screenArray becomes an empty list and numScreenRecords becomes 0.
                if (cpos.moveToFirst()) {
                    int pos = cpos.getInt(cpos.getColumnIndex("pos"));
                    // Only ticketID is looked up with getColumnIndexOrThrow, so a missing ticketID
                    // column throws IllegalArgumentException and ends in the inner catch.
                    long ticketID = cpos.getLong(cpos.getColumnIndexOrThrow("ticketID"));
                    String timeOrder = (cpos.getString(cpos.getColumnIndex("timeOrder")));
                    String timeStore = (cpos.getString(cpos.getColumnIndex("timeStore")));
                    long timeBump = cpos.getLong(cpos.getColumnIndex("timeBump"));
                    int btm = cpos.getInt(cpos.getColumnIndex("btm"));
                    boolean newOrder = true;

                    if (newOrder) {
                        // Dispatch on the pos code: 1 goes to getAlohaOrder and 2 to getLeafOrder,
                        // both with timeStore; 4 goes to getSquareOrder with timeOrder in its
                        // timeStore slot. Any other code, for example 3, adds no screens for that
                        // row.
                        if (pos == DBAdapter.ALOHA) {
                            ArrayList<Screen> alohaScreens = getAlohaOrder(ticketID, pos, timeStore, timeBump, btm);
                            if (alohaScreens.size() > 0) {
                                for (int i = 0; i < alohaScreens.size(); i++)
                                    currentScreenArray.add(alohaScreens.get(i));
                            }
                        } else if (pos == DBAdapter.LEAF) {
                            ArrayList<Screen> leafScreens = getLeafOrder(ticketID, pos, timeStore, timeBump, btm);
                            if (leafScreens.size() > 0) {
                                for (int i = 0; i < leafScreens.size(); i++)
                                    currentScreenArray.add(leafScreens.get(i));
                            }
                        } else if (pos == DBAdapter.SQUARE) {
                            ArrayList<Screen> squareScreens = getSquareOrder(ticketID, pos, timeOrder, timeBump, btm);
                            if (squareScreens.size() > 0) {
                                for (int i = 0; i < squareScreens.size(); i++)
                                    currentScreenArray.add(squareScreens.get(i));
                            }

                        }
                    }
                }
            } catch (Exception ex) {
                DBAdapter.getInstance().closeDatabase();
                return;
            }
            // The rest of the rows use the same dispatch. An exception here skips to the outer
            // catch, which prints it; the database is still closed, but screenArray keeps its
            // previous list.
            while (cpos.moveToNext()) {
                int pos = cpos.getInt(cpos.getColumnIndex("pos"));
                long ticketID = cpos.getLong(cpos.getColumnIndexOrThrow("ticketID"));
                String timeStore = (cpos.getString(cpos.getColumnIndex("timeStore")));
                String timeOrder = (cpos.getString(cpos.getColumnIndex("timeOrder")));
                long timeBump = cpos.getLong(cpos.getColumnIndex("timeBump"));
                int btm = cpos.getInt(cpos.getColumnIndex("btm"));
                boolean newOrder = true;
                if (newOrder) {
                    if (pos == DBAdapter.ALOHA) {
                        ArrayList<Screen> alohaScreens = getAlohaOrder(ticketID, pos, timeStore, timeBump, btm);
                        if (alohaScreens.size() > 0) {
                            for (int i = 0; i < alohaScreens.size(); i++)
                                currentScreenArray.add(alohaScreens.get(i));
                        }
                    } else if (pos == DBAdapter.LEAF) {
                        ArrayList<Screen> leafScreens = getLeafOrder(ticketID, pos, timeStore, timeBump, btm);
                        if (leafScreens.size() > 0) {
                            for (int i = 0; i < leafScreens.size(); i++)
                                currentScreenArray.add(leafScreens.get(i));
                        }
                    } else if (pos == DBAdapter.SQUARE) {
                        ArrayList<Screen> squareScreens = getSquareOrder(ticketID, pos, timeOrder, timeBump, btm);
                        if (squareScreens.size() > 0) {
                            for (int i = 0; i < squareScreens.size(); i++)
                                currentScreenArray.add(squareScreens.get(i));
                        }
                    }
                }

            }
            // Uses the real count of collected Screens, which replaces the increments the builders
            // made along the way.
            numScreenRecords = currentScreenArray.size();
            screenArray = currentScreenArray;
            cpos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        DBAdapter.getInstance().closeDatabase();

    }



    //Leaf************************************************************************************************************
    private ArrayList<Screen> getLeafOrder(long ticketID, int pos, String timeStore, long timeBump, int btm) {

        // Builds type-2 Screens for one ticketID. Each cursor row from getPOSTransLeaf becomes at
        // least one Screen, and a row with more lines than lineMax is split across several Screens
        // that share the same header text.
        Cursor cpos = null;
        String serverName;
        String ticketNumber;
        String header3, header4, header5, header6, header1, header2, headerText, itemNam;
        int tranct = 0;
        ArrayList<Screen> newArray = new ArrayList<Screen>();
        // Holds the HTML for the page being filled; a page break emits its contents as a Screen
        // and replaces it with a fresh buffer.
        StringBuffer screenText = new StringBuffer();
        int linecount = 0;
        int getscreenID, lineMax, itemSize;
        ArrayList<TicketItem> items;
        try {
            int maxLineCount = this.maxLineCount;
            ArrayList<TicketItem> listT = new ArrayList<TicketItem>();
            SQLiteDatabase mDatabase = DBAdapter.getInstance().openDatabase();
            try {
                // moveToFirst's result is not checked; on an empty cursor, the first getString
                // throws and the catch below returns an empty list after closing the database.
                cpos = db.getPOSTransLeaf(ticketID, mDatabase);
                cpos.moveToFirst();
                serverName = cpos.getString(cpos.getColumnIndex("serverName"));
                ticketNumber = cpos.getString(cpos.getColumnIndex("ticketNumber"));
                header1 = cpos.getString(cpos.getColumnIndex("header1"));
                header2 = cpos.getString(cpos.getColumnIndex("header2"));
                header3 = cpos.getString(cpos.getColumnIndex("header3"));
                header4 = cpos.getString(cpos.getColumnIndex("header4"));
                header5 = cpos.getString(cpos.getColumnIndex("header5"));
                header6 = cpos.getString(cpos.getColumnIndex("header6"));
                // Items are read from the cursor's current row, so this must run while the cursor
                // is still on the first row.
                items = getAllItemsForTicket(cpos);
                // headerText is built once per row and reused for every continuation page of that
                // row.
                headerText = getTicketString(serverName, ticketNumber, timeStore, header1, header2, header3, header4, header5, header6);


                // start writing order; each extra header line takes one item line
                lineMax = this.maxLineCount;
                if (header3 != null && !header3.isEmpty()) {
                    lineMax = lineMax - 1;
                    if (header4 != null && !header4.isEmpty()) {
                        lineMax = lineMax - 1;
                        if (header5 != null && !header5.isEmpty()) {
                            lineMax = lineMax - 1;
                            if (header6 != null && !header6.isEmpty()) {
                                lineMax = lineMax - 1;
                            }
                        }
                    }
                }

                ArrayList<TicketItem> screenItems = new ArrayList<>();
                itemSize = items.size();
                for (int i = 0; i < itemSize; i++) {
                    // linecount is raised before the check, so a page holds exactly lineMax item
                    // lines. With lineMax 10, the 11th item triggers the break.
                    linecount++;

                    // Closes the full page with the continuation marker, emits it as a Screen with
                    // a new ID from KitVideo, and opens a new page. linecount restarts at 1 to
                    // count the item about to be appended.
                    if ((linecount) > lineMax) {
                        screenText.append("<font color='Black'> &nbsp;&nbsp;Order continues &#8658 </font>");
                        screenText.append("</normal></body></html>");
                        tranct = tranct + 1;
                        getscreenID = KdsApplication.KitVideo.getscreenID();
                        String s = screenText.toString();
                        newArray.add(new Screen(2, ticketID, getscreenID, headerText, "", 0, s, timeStore, timeBump, 0, 0, btm));
                        numScreenRecords++;
                        screenText = new StringBuffer();
                        screenText.append("<html><body><normal>");
                        linecount = 0;
                        linecount++;
                    }

                    if ((itemSize) > i) {
                        TicketItem item = items.get(i);

                        maxLineWidth = orderDetail1.getWidth();
                        // itemNam is the plain-text form used only to measure width; orderItem is
                        // the HTML actually shown, ending in a line break.
                        itemNam = Html.fromHtml(formatItemName2Leaf(item.qty, item.item)).toString();
                        String orderItem = formatItemNameLeaf(item.qty, item.item).toString();
                        String orderString = Html.fromHtml(orderItem).toString();
                        // Lines of 10 plain characters or fewer are assumed to fit on one line and
                        // are not measured.
                        if (orderString.length() > 10) {
                            int textWidth = 0;
                            Paint p = new Paint();
                            Rect bounds = new Rect();
                            p.setTextSize(orderDetail1.getTextSize());
                            p.getTextBounds(itemNam, 0, itemNam.length(), bounds);
                            // mt, the width measured by a default Paint at the view's text size,
                            // is the only value compared with maxLineWidth.
                            float mt = p.measureText(itemNam);
                            textWidth = bounds.width();
                            float sm = orderDetail1.getPaint().measureText(orderString);
                            // a line wider than the view wraps and takes two lines
                            if (mt > maxLineWidth) {
                                // A wrapped item takes a second line. If that second line
                                // overflows the page, the break happens before the item is
                                // appended, so the whole item moves to the new page.
                                linecount++;
                                if ((linecount) > lineMax) {
                                    screenText.append("<font color='Black'> &nbsp;&nbsp;Order continues &#8658 </font>");
                                    tranct = tranct + 1;
                                    getscreenID = KdsApplication.KitVideo.getscreenID();
                                    String s = screenText.toString();
                                    newArray.add(new Screen(2, ticketID, getscreenID, headerText, "", 0, s, timeStore, timeBump, 0, 0, btm));
                                    numScreenRecords++;
                                    screenText = new StringBuffer();
                                    screenText.append("<html><body><normal>");
                                    linecount = 1;
                                    linecount++;
                                }
                            }
                        }

                        // Appended only after any page break, so an item is never split between
                        // two Screens.
                        screenText.append(orderItem);
                    }
                }
                // A final Screen is always emitted for the row, even when the row has no items, in
                // which case its body is empty.
                screenText.append("</normal></body></html>");
                getscreenID = KdsApplication.KitVideo.getscreenID();
                String s = screenText.toString();
                newArray.add(new Screen(2, ticketID, getscreenID, headerText, "", 0, s, timeStore, timeBump, 0, 0, btm));
                screenText = new StringBuffer();
                numScreenRecords++;
            } catch (Exception ex) {
                if (cpos != null) cpos.close();
                DBAdapter.getInstance().closeDatabase();
                return newArray;
            }

            // Each further row for the same ticketID starts a fresh page with opening tags and a
            // zero line count, recomputes the headers and lineMax, and pages its items the same
            // way.
            while (cpos.moveToNext()) {
                linecount = 0;
                screenText = new StringBuffer();
                screenText.append("<html><body><normal>");
                tranct = tranct + 1;
                serverName = cpos.getString(cpos.getColumnIndex("serverName"));
                ticketNumber = cpos.getString(cpos.getColumnIndex("ticketNumber"));
                header1 = cpos.getString(cpos.getColumnIndex("header1"));
                header2 = cpos.getString(cpos.getColumnIndex("header2"));
                header3 = cpos.getString(cpos.getColumnIndex("header3"));
                header4 = cpos.getString(cpos.getColumnIndex("header4"));
                header5 = cpos.getString(cpos.getColumnIndex("header5"));
                header6 = cpos.getString(cpos.getColumnIndex("header6"));
                items = getAllItemsForTicket(cpos);
                headerText = getTicketString(serverName, ticketNumber, timeStore, header1, header2, header3, header4, header5, header6);


                // start writing order; each extra header line takes one item line
                lineMax = this.maxLineCount;
                if (header3 != null && !header3.isEmpty()) {
                    lineMax = lineMax - 1;
                    if (header4 != null && !header4.isEmpty()) {
                        lineMax = lineMax - 1;
                        if (header5 != null && !header5.isEmpty()) {
                            lineMax = lineMax - 1;
                            if (header6 != null && !header6.isEmpty()) {
                                lineMax = lineMax - 1;
                            }
                        }
                    }
                }

                ArrayList<TicketItem> screenItems = new ArrayList<>();
                itemSize = items.size();
                for (int i = 0; i < itemSize; i++) {
                    linecount++;

                    if ((linecount) > lineMax) {
                        screenText.append("<font color='Black'> &nbsp;&nbsp;Order continues &#8658 </font>");
                        screenText.append("</normal></body></html>");
                        tranct = tranct + 1;
                        getscreenID = KdsApplication.KitVideo.getscreenID();
                        String s = screenText.toString();
                        newArray.add(new Screen(2, ticketID, getscreenID, headerText, "", 0, s, timeStore, timeBump, 0, 0, btm));
                        numScreenRecords++;
                        screenText = new StringBuffer();
                        screenText.append("<html><body><normal>");
                        linecount = 0;
                        linecount++;
                    }

                    if ((itemSize) > i) {
                        TicketItem item = items.get(i);

                        maxLineWidth = orderDetail1.getWidth();
                        itemNam = Html.fromHtml(formatItemName2Leaf(item.qty, item.item)).toString();
                        String orderItem = formatItemNameLeaf(item.qty, item.item).toString();
                        String orderString = Html.fromHtml(orderItem).toString();
                        if (orderString.length() > 10) {
                            int textWidth = 0;
                            Paint p = new Paint();
                            Rect bounds = new Rect();
                            p.setTextSize(orderDetail1.getTextSize());
                            p.getTextBounds(itemNam, 0, itemNam.length(), bounds);
                            float mt = p.measureText(itemNam);
                            textWidth = bounds.width();
                            float sm = orderDetail1.getPaint().measureText(orderString);
                            if (mt > maxLineWidth) {
                                linecount++;
                                if ((linecount) > lineMax) {
                                    screenText.append("<font color='Black'> &nbsp;&nbsp;Order continues &#8658 </font>");
                                    tranct = tranct + 1;
                                    getscreenID = KdsApplication.KitVideo.getscreenID();
                                    String s = screenText.toString();
                                    newArray.add(new Screen(2, ticketID, getscreenID, headerText, "", 0, s, timeStore, timeBump, 0, 0, btm));
                                    numScreenRecords++;
                                    screenText = new StringBuffer();
                                    screenText.append("<html><body><normal>");
                                    linecount = 1;
                                    linecount++;
                                }
                            }
                        }
                        screenText.append(orderItem);
                    }
                }
                screenText.append("</normal></body></html>");
                getscreenID = KdsApplication.KitVideo.getscreenID();
                String s = screenText.toString();
                // The last page of this row is added without changing numScreenRecords;
                // postDataToSCREENTRAN sets the final count anyway.
                newArray.add(new Screen(2, ticketID, getscreenID, headerText, "", 0, s, timeStore, timeBump, 0, 0, btm));

            }
            // Reached only if every row was handled. An exception in the loop goes to the outer
            // catch, and the database is then closed with whatever Screens were built.
            cpos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Closes the database opened at the start of this method, on both the normal and the
        // outer-exception path.
        DBAdapter.getInstance().closeDatabase();
        return newArray;
    }

    //SQUARE******************************************************************************************************
    private ArrayList<Screen> getSquareOrder(long ticketID, int pos, String timeStore, long timeBump, int btm) {
        // Builds type-4 Screens for one ticketID. It works like getLeafOrder, but the header is
        // just ticketName and no header lines reduce lineMax, so each page holds the full
        // maxLineCount item lines. Its timeStore parameter receives timeOrder from
        // postDataToSCREENTRAN.
        Cursor cpos = null;
        String termName;
        String ticketName;
        String headerText, itemNam;
        int tranct = 0;
        ArrayList<Screen> newArray = new ArrayList<Screen>();
        StringBuffer screenText = new StringBuffer();
        int linecount = 0;
        int getscreenID, lineMax, itemSize;
        ArrayList<TicketItem> items;
        try {
            int maxLineCount = this.maxLineCount;
            ArrayList<TicketItem> listT = new ArrayList<TicketItem>();
            SQLiteDatabase mDatabase = DBAdapter.getInstance().openDatabase();
            try {
                // As in the Leaf builder, an empty cursor makes the first getString throw, which
                // leads to the catch below.
                cpos = db.getPOSTransSquare(ticketID, mDatabase);
                cpos.moveToFirst();
                ticketName = cpos.getString(cpos.getColumnIndex("ticketName"));
                termName = cpos.getString(cpos.getColumnIndex("termName"));
                items = getAllItemsForTicket(cpos);
                headerText = ticketName;

                // start writing order
                lineMax = this.maxLineCount;
                ArrayList<TicketItem> screenItems = new ArrayList<>();

                itemSize = items.size();
                for (int i = 0; i < itemSize; i++) {
                    linecount++;

                    if ((linecount) > lineMax) {
                        screenText.append("<font color='Black'> &nbsp;&nbsp;Order continues &#8658 </font>");
                        screenText.append("</normal></body></html>");
                        tranct = tranct + 1;
                        getscreenID = KdsApplication.KitVideo.getscreenID();
                        String s = screenText.toString();
                        // Same break as in the Leaf builder, but the Screen carries type 4.
                        newArray.add(new Screen(4, ticketID, getscreenID, headerText, "", 0, s, timeStore, timeBump, 0, 0, btm));
                        numScreenRecords++;
                        screenText = new StringBuffer();
                        screenText.append("<html><body><normal>");
                        linecount = 0;
                        linecount++;
                    }

                    if ((itemSize) > i) {
                        TicketItem item = items.get(i);

                        maxLineWidth = orderDetail1.getWidth();
                        // Reuses the Leaf format helpers, so items and modifiers look the same as
                        // in type-2 tickets.
                        itemNam = Html.fromHtml(formatItemName2Leaf(item.qty, item.item)).toString();
                        String orderItem = formatItemNameLeaf(item.qty, item.item).toString();
                        String orderString = Html.fromHtml(orderItem).toString();
                        if (orderString.length() > 10) {
                            int textWidth = 0;
                            Paint p = new Paint();
                            Rect bounds = new Rect();
                            p.setTextSize(orderDetail1.getTextSize());
                            p.getTextBounds(itemNam, 0, itemNam.length(), bounds);
                            float mt = p.measureText(itemNam);
                            textWidth = bounds.width();
                            float sm = orderDetail1.getPaint().measureText(orderString);
                            // Worked example: at a view width of 300 pixels, an item measured at
                            // 340 counts as two lines. On a page already holding lineMax lines,
                            // that forces a break first.
                            if (mt > maxLineWidth) {
                                linecount++;
                                if ((linecount) > lineMax) {
                                    screenText.append("<font color='Black'> &nbsp;&nbsp;Order continues &#8658 </font>");
                                    tranct = tranct + 1;
                                    getscreenID = KdsApplication.KitVideo.getscreenID();
                                    String s = screenText.toString();
                                    newArray.add(new Screen(4, ticketID, getscreenID, headerText, "", 0, s, timeStore, timeBump, 0, 0, btm));
                                    numScreenRecords++;
                                    screenText = new StringBuffer();
                                    screenText.append("<html><body><normal>");
                                    linecount = 1;
                                    linecount++;
                                }
                            }
                        }
                        screenText.append(orderItem);
                    }
                }
                screenText.append("</normal></body></html>");
                getscreenID = KdsApplication.KitVideo.getscreenID();
                String s = screenText.toString();
                // Always emits the last page of the first row, even when it holds no item lines.
                newArray.add(new Screen(4, ticketID, getscreenID, headerText, "", 0, s, timeStore, timeBump, 0, 0, btm));

                screenText = new StringBuffer();
                numScreenRecords++;
            } catch (Exception ex) {
                // After closing the database, the failure path also calls
                // deletePosTranRecordbyTicketID_SQUARE for this ticketID before returning the
                // Screens already built, which the Leaf builder's failure path does not do.
                if (cpos != null) cpos.close();
                DBAdapter.getInstance().closeDatabase();
                db.deletePosTranRecordbyTicketID_SQUARE(ticketID);
                return newArray;
            }

            // Each further row for the ticket gets its own fresh page and line count and is paged
            // in the same way.
            while (cpos.moveToNext()) {
                linecount = 0;
                screenText = new StringBuffer();
                screenText.append("<html><body><normal>");
                tranct = tranct + 1;
                ticketName = cpos.getString(cpos.getColumnIndex("ticketName"));
                termName = cpos.getString(cpos.getColumnIndex("termName"));
                getAllItemsForTicket(cpos);
                headerText = ticketName;
                items = getAllItemsForTicket(cpos);

                // start writing order
                lineMax = this.maxLineCount;
                ArrayList<TicketItem> screenItems = new ArrayList<>();

                itemSize = items.size();
                for (int i = 0; i < itemSize; i++) {
                    linecount++;

                    if ((linecount) > lineMax) {
                        screenText.append("<font color='Black'> &nbsp;&nbsp;Order continues &#8658 </font>");
                        screenText.append("</normal></body></html>");
                        tranct = tranct + 1;
                        getscreenID = KdsApplication.KitVideo.getscreenID();
                        String s = screenText.toString();
                        newArray.add(new Screen(4, ticketID, getscreenID, headerText, "", 0, s, timeStore, timeBump, 0, 0, btm));
                        numScreenRecords++;
                        screenText = new StringBuffer();
                        screenText.append("<html><body><normal>");
                        linecount = 0;
                        linecount++;
                    }

                    if ((itemSize) > i) {
                        TicketItem item = items.get(i);

                        maxLineWidth = orderDetail1.getWidth();
                        itemNam = Html.fromHtml(formatItemName2Leaf(item.qty, item.item)).toString();
                        String orderItem = formatItemNameLeaf(item.qty, item.item).toString();
                        String orderString = Html.fromHtml(orderItem).toString();
                        if (orderString.length() > 10) {
                            int textWidth = 0;
                            Paint p = new Paint();
                            Rect bounds = new Rect();
                            p.setTextSize(orderDetail1.getTextSize());
                            p.getTextBounds(itemNam, 0, itemNam.length(), bounds);
                            float mt = p.measureText(itemNam);
                            textWidth = bounds.width();
                            float sm = orderDetail1.getPaint().measureText(orderString);
                            if (mt > maxLineWidth) {
                                linecount++;
                                if ((linecount) > lineMax) {
                                    screenText.append("<font color='Black'> &nbsp;&nbsp;Order continues &#8658 </font>");
                                    tranct = tranct + 1;
                                    getscreenID = KdsApplication.KitVideo.getscreenID();
                                    String s = screenText.toString();
                                    newArray.add(new Screen(4, ticketID, getscreenID, headerText, "", 0, s, timeStore, timeBump, 0, 0, btm));
                                    numScreenRecords++;
                                    screenText = new StringBuffer();
                                    screenText.append("<html><body><normal>");
                                    linecount = 1;
                                    linecount++;
                                }
                            }
                        }
                        screenText.append(orderItem);
                    }
                }
                screenText.append("</normal></body></html>");
                getscreenID = KdsApplication.KitVideo.getscreenID();
                String s = screenText.toString();
                // The last page of each further row is added to the list; numScreenRecords is
                // later replaced with the list size.
                newArray.add(new Screen(4, ticketID, getscreenID, headerText, "", 0, s, timeStore, timeBump, 0, 0, btm));

            }
            cpos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Closes the database opened at the start of this method on both the normal and the
        // outer-exception path.
        DBAdapter.getInstance().closeDatabase();
        return newArray;
    }

    /**
     * Gives the text whose width decides wrapping. For an item with quantity "2" and name "Fries",
     * it yields two non-breaking spaces and then "2-Fries" in itemColor. An empty quantity marks a
     * modifier: four spaces, a dash and the untrimmed name in modiferColor. There is no line break
     * at the end, and a null quantity throws.
     */
    private String formatItemName2Leaf(String itemqty, String itemname) {
        if (!itemqty.isEmpty())
            return String.format("<font size='%d' color='%s'>&nbsp;&nbsp;%s-%s</font>", itemattr.itemFontsize, itemattr.itemColor, itemqty, itemname);
        else
            // modifier line
            return String.format("<font size='%d' color='%s'>&nbsp;&nbsp;&nbsp;&nbsp;%s-%s</font>", itemattr.itemFontsize, itemattr.modiferColor, itemqty, itemname);
    }

    /**
     * Gives the HTML line that is actually shown, ending in a line break. An item gets one
     * non-breaking space and then quantity, dash and the trimmed name, for example 2-Fries. A
     * modifier (empty quantity) gets five spaces and the trimmed name alone in modiferColor, with
     * no dash. Its indentation and trimming differ from the measured text in formatItemName2Leaf.
     */
    private String formatItemNameLeaf(String itemqty, String itemname) {
        if (!itemqty.isEmpty())
            return String.format("<font size='%d' color='%s'>&nbsp;%s-%s</font><br/>", itemattr.itemFontsize, itemattr.itemColor, itemqty, itemname.trim());
        else
            // modifier line
            return String.format("<font size='%d' color='%s'>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;%s</font><br/>", itemattr.itemFontsize, itemattr.modiferColor, itemname.trim());
    }

/*
 * Builds kitchen-display order pages from pending transactions in SQLite and shows them in two
 * rows of ten numbered slots, a top row and a bottom row ("btm"). postDataToSCREENTRANbtm walks
 * the bottom-row transaction cursor. For each ticket ID not already in screenArraybtm it picks a
 * page builder by the pos column and appends the resulting Screen objects, which hold HTML text.
 * getAlohaOrder paginates the items using maxLineCount and the measured width and text size of
 * orderDetail1, so that view must be laid out and maxLineCount set before it runs.
 * postDataToSCREEN and postDataToSCREENbtm then map list entries onto the numbered view sets, and
 * postAndUpdateScreen passes each one to runUIUpdate. Every DBAdapter.getInstance().openDatabase()
 * call is paired with closeDatabase() on each exit path.
 */

    /**
     * Reads the cursor's current row before advancing, so the caller must already have positioned
     * it on a valid row. Any exception is swallowed, and the items read so far are returned,
     * possibly none. The cursor is left past its last row and is not closed here.
     */
    public ArrayList<TicketItem> getAllItemsForTicket(Cursor cpos) {

        ArrayList<TicketItem> ticket = new ArrayList<TicketItem>();
        try {TicketItem item = new TicketItem();
            item.qty =  cpos.getString(cpos.getColumnIndex("itemQty"));
            item.item =  cpos.getString(cpos.getColumnIndex("itemName"));
            ticket.add(item);
            // Advancing only after the first read keeps the current row from being skipped.
            while (cpos.moveToNext()) {
                TicketItem nextItem = new TicketItem();
                nextItem.qty =  cpos.getString(cpos.getColumnIndex("itemQty"));
                nextItem.item =  cpos.getString(cpos.getColumnIndex("itemName"));
                ticket.add(nextItem);
            }
        } catch(Exception e) {}
        return ticket;
    }

    /**
     * Joins the server line, check time and header lines with newlines. Leading characters are
     * stripped from the server name and ticket number unless a marker substring is present.
     * Example: serverName "SRV-0001Main" and ticketNumber "TKT-0001 57 " become "Server: Main
     * #57". In that branch a value shorter than eight characters throws
     * StringIndexOutOfBoundsException, and a null ticketNumber throws NullPointerException;
     * neither is caught here.
     */
    public String getTicketString(String serverName,String ticketNumber,String checkTime,String header1text, String header2text, String header3text, String header4text, String header5text, String header6text)

    {
        String serverNameString = null;
        String ticketNumberString =null;
        String ticketString = "";
        if (serverName != null) {
            // Names containing either marker are kept whole and no ticket number is appended. The
            // first test lowercases with Locale.US, while the second uses the default locale.
            if (serverName.toLowerCase(Locale.US).contains("togoorder.com") || serverName.toLowerCase().contains("pre-paid")) {
                ticketString += "Server: "+serverName.trim();
            } else {
                // substring(8, length) drops exactly the first eight characters; the ticket number
                // gets the same cut and is then trimmed.
                serverNameString = serverName.substring(8, serverName.length());
                ticketNumberString = ticketNumber.substring(8);
                ticketNumberString = ticketNumberString.trim();
                ticketString += "Server: "+serverNameString.trim() + "   #" + ticketNumberString;
            }
        }
        if (checkTime != null) {
            ticketString+= "\n"+checkTime;
        }

        // Header lines are chained: each is added only if every earlier one is non-empty, so a gap
        // stops the list. Example: "A", "", "C" yields just "\nA". An empty first header adds a
        // lone newline instead.
        if (header1text != null && !header1text.isEmpty()) {
            ticketString += "\n"+header1text;
            if (header2text != null && ! header2text.isEmpty()) {
                ticketString += "\n" + header2text;
                if (header3text != null && ! header3text.isEmpty()) {
                    ticketString += "\n" + header3text;
                    if (header4text != null && ! header4text.isEmpty()) {
                        ticketString += "\n" + header4text;
                        if (header5text != null && ! header5text.isEmpty()) {
                            ticketString += "\n"+header5text;
                            if (header6text != null && ! header6text.isEmpty()){
                                ticketString += "\n"+header6text;
                            }
                        }
                    }
                }
            }
        } else {
            ticketString += "\n";
        }
        return ticketString;

    }

    /**
     * Turns one ticket's item rows into one or more pages that share ticketID, header, table and
     * transNum; each page gets a fresh ID from KdsApplication.KitVideo.getscreenID(). It returns
     * an empty list if the query fails or a later step throws. btm is stored on each
     * Screen to mark which row it belongs to.
     */
    private ArrayList<Screen> getAlohaOrder(long ticketID,int pos,String timeStore,long timeBump,int btm) {
        ArrayList<Screen> alohaScreen = new ArrayList<>();


        try {
            boolean neworder = true;
            int tranct = 0;
            int transNum = -1;
            String header ="";
            StringBuffer screenText = new StringBuffer();
            String tableName = "";
            int tableNum = 0;
            // Every return path below calls closeDatabase(), which keeps the opens and closes
            // balanced.
            SQLiteDatabase mDatabase = DBAdapter.getInstance().openDatabase();
            Cursor cpos;
            try{
                cpos = db.getPOSTransAloha(ticketID,mDatabase);
                // Transaction number and table data come from the first row only and are reused
                // for every page of the ticket.
                if (cpos.moveToFirst()) {
                    transNum = cpos.getInt(cpos.getColumnIndexOrThrow("transNum"));

                    tableName = cpos.getString(cpos.getColumnIndex("tableName"));
                    tableNum = cpos.getInt(cpos.getColumnIndex("tableNO"));

                };
            }catch (Exception e) {
                // A failed query closes the database and yields an empty list, so callers can
                // still iterate the result.
                DBAdapter.getInstance().closeDatabase();
                return alohaScreen;
            }
            // while in Cursor
            int linecount = 0;
            // Each page is a self-contained HTML fragment; every page break closes this wrapper
            // and opens a new one.
            screenText.append("<html><body><normal>");
            do {

                if (neworder ) {
                    // The page-full check runs before the item is counted. Example with
                    // maxLineCount 3: items 1 to 3 raise linecount to 3; the fourth sees 3 == 3,
                    // closes the page with the continuation marker, resets to 0 and then counts
                    // itself as 1 on the new page.
                    if (linecount == maxLineCount) {
                        // page is full: close it and start a continuation screen
                        screenText.append("Order continues &#8658");
                        screenText.append("</normal></body></html>");
                        tranct += 1;
                        int getscreenID = KdsApplication.KitVideo.getscreenID();
                        String s = screenText.toString();
                        alohaScreen.add(new Screen(1, ticketID, getscreenID, header, tableName, tableNum, s, timeStore, timeBump, transNum, 0, btm));
                        numScreenRecords +=1;
                        screenText = new StringBuffer();
                        screenText.append("<html><body><normal>");
                        linecount = 0;
                    }
                    linecount +=1;
                    // Rebuilt on every row from first-row values; a positive table number adds a
                    // "Table No" line between the table name and the time.
                    if (tableNum > 0) {
                        header = tableName + "\n" + "Table No: " + tableNum + "\n" + timeStore;
                    } else {
                        header = tableName + "\n" + timeStore;
                    }

                    int mod1 = cpos.getInt(cpos.getColumnIndex("mod1"));
                    // Read live from the view. Before layout the width is 0, so every item longer
                    // than ten characters measures as wider than the box and counts two lines.
                    maxLineWidth = orderDetail1.getWidth();
                    String itemName = cpos.getString(cpos.getColumnIndex("itemName"));
                    int qty = cpos.getInt(cpos.getColumnIndex("itemQty"));

                    // formatItemName2's output is only measured, while formatItemName's output is
                    // what gets appended. Both go through Html.fromHtml(...).toString() so markup
                    // tags are not counted in the length or width.
                    String itemNam = formatItemName2(mod1,qty,itemName);
                    itemNam = Html.fromHtml(itemNam).toString();
                    String orderItem = formatItemName(mod1,qty,itemName);
                    String orderString = Html.fromHtml(orderItem).toString();
                    // Items whose plain text is ten characters or fewer are assumed to fit on one
                    // line and skip measuring.
                    if (orderString.length()>10) {
                        Paint p = new Paint();
                        Rect bounds = new Rect();
                        // A fresh Paint at orderDetail1's text size approximates how the box
                        // renders; measureText returns the advance width in pixels, compared below
                        // with maxLineWidth.
                        p.setTextSize(orderDetail1.getTextSize());
                        p.getTextBounds(itemNam, 0, itemNam.length(), bounds);
                        float mt = p.measureText(itemNam);
                        int textWidth = bounds.width();
                        float orderBoxFont = orderDetail1.getPaint().measureText(orderString); // This will give you Pixels
                        // an item wider than the box wraps and takes an extra line
                        if (mt > maxLineWidth) {
                            linecount += 1;
                            // Here the test is "greater than" because the wrap has already added a
                            // line. Example with maxLineCount 3: entering at 1 gives 2, then 3
                            // after the wrap, and the page stays. Entering at 2 gives 3, then 4 >
                            // 3, so the page closes before this item and the new page starts at
                            // linecount 2, the two lines of this item.
                            if (linecount > maxLineCount) {
                                // Same continuation marker as the page-full break, but wrapped in
                                // a black font tag.
                                screenText.append("<font color='Black'> Order continues &#8658 </font>");
                                screenText.append("</normal></body></html>");
                                tranct += 1;
                                int getscreenID = KdsApplication.KitVideo.getscreenID();
                                String s = screenText.toString();
                                alohaScreen.add(new Screen(1, ticketID, getscreenID, header, tableName, tableNum, s, timeStore, timeBump, transNum, 0, btm));
                                numScreenRecords +=1;
                                screenText = new StringBuffer();
                                screenText.append("<html><body><normal>");
                                linecount = 1;


                                linecount += 1;
                            }
                        }
                    }

                    // Appended after any break, so an item that triggered a new page lands at the
                    // top of that page.
                    screenText.append(orderItem);



                }

            } while (cpos.moveToNext());

            screenText.append("</normal></body></html>");
            // header always holds at least a newline once a row has been handled, so the last,
            // possibly partial, page is always added.
            if (header.length() >0) {
                int getscreenID = KdsApplication.KitVideo.getscreenID();
                String s = screenText.toString();
                alohaScreen.add(new Screen (1, ticketID, getscreenID, header, tableName, tableNum, s,timeStore,timeBump,transNum,0,btm));
                numScreenRecords +=1;
            }
            cpos.close();

        } catch (Exception e) {e.printStackTrace();
            // Failures after the query close the database and return an empty list too.
            DBAdapter.getInstance().closeDatabase();
            return new ArrayList<>();
        }
        DBAdapter.getInstance().closeDatabase();
        return alohaScreen;
    }

    /**
     * Adds pages for bottom-row tickets not yet shown. The builder is chosen by the pos column: 1
     * goes to getAlohaOrder, 2 to getLeafOrder, and other values are ignored. btm = 1 is passed so
     * the builders tag their pages for the bottom row.
     */
    private void postDataToSCREENTRANbtm() {

        // This is the same list object as screenArraybtm, not a copy. Pages added earlier in this
        // call are therefore seen by the duplicate check, and a ticket appearing on several cursor
        // rows is added once.
        ArrayList<Screen> currentScreenArray = screenArraybtm;
        try {
            int btm = 1;
            SQLiteDatabase mDatabase = DBAdapter.getInstance().openDatabase();
            Cursor cpos;
            try {

                cpos = db.getAllPOSTransbtm(mDatabase);
                // The first row is handled here and the while loop below continues from the second
                // row; on an empty cursor both steps add nothing.
                if (cpos.moveToFirst()) {
                    int pos = cpos.getInt(cpos.getColumnIndex("pos"));
                    long ticketID = cpos.getLong(cpos.getColumnIndexOrThrow("ticketID"));
                    String timeStore = cpos.getString(cpos.getColumnIndex("timeStore"));
                    long timeBump = cpos.getLong(cpos.getColumnIndex("timeBump"));
                    //check if the order exists
                    boolean newOrder = true;
                    // Linear scan by ticketID; setting i beyond size() ends the loop at the first
                    // match.
                    for (int i = 0; i < currentScreenArray.size(); i++) {
                        if (currentScreenArray.get(i).ticketID == ticketID) {
                            newOrder = false;
                            i = currentScreenArray.size() + 5;
                        }
                    }


                    if (newOrder) // add all items
                    {
                        if (pos == DBAdapter.ALOHA) {
                            ArrayList<Screen> alohaScreens = getAlohaOrder(ticketID, pos, timeStore,timeBump, btm);
                            if (alohaScreens.size() > 0) {
                                for (int i = 0; i < alohaScreens.size(); i++) {
                                    screenArraybtm.add(alohaScreens.get(i));
                                }
                            }

                        } else if (pos == DBAdapter.LEAF) {

                            ArrayList<Screen> leafScreens = getLeafOrder(ticketID, pos, timeStore,timeBump, btm);
                            if (leafScreens.size() > 0) {
                                for (int i = 0; i < leafScreens.size(); i++) {
                                    screenArraybtm.add(leafScreens.get(i));
                                }
                            }
                        }
                    }

                }
            } catch (Exception e) {
                // An exception while reading the first row closes the database and returns before
                // numScreenRecordsbtm is updated.
                DBAdapter.getInstance().closeDatabase();
                return;
            }
            // while in Cursor
            while (cpos.moveToNext()) {
                int pos = cpos.getInt(cpos.getColumnIndex("pos"));
                long ticketID = cpos.getLong(cpos.getColumnIndexOrThrow("ticketID"));
                String timeStore = cpos.getString(cpos.getColumnIndex("timeStore"));
                long timeBump = cpos.getLong(cpos.getColumnIndex("timeBump"));
                //check if this is a current order
                boolean newOrder = true;
                for (int i = 0; i < currentScreenArray.size(); i++) {
                    if (currentScreenArray.get(i).ticketID == ticketID) {
                        newOrder = false;
                        i = currentScreenArray.size() + 5;
                    }
                }

                //if new order need to add it
                if (newOrder) //  new order
                {
                    // Same dispatch as for the first row above; builder output is appended in page
                    // order, so a ticket's continuation pages stay adjacent.
                    if (pos == DBAdapter.ALOHA) {
                        ArrayList<Screen> alohaScreens = getAlohaOrder(ticketID, pos, timeStore,timeBump, btm);
                        if (alohaScreens.size() > 0) {
                            for (int i = 0; i < alohaScreens.size(); i++) {
                                screenArraybtm.add(alohaScreens.get(i));
                            }
                        }

                    } else if (pos == DBAdapter.LEAF) {
                        ArrayList<Screen> leafScreens = getLeafOrder(ticketID, pos, timeStore,timeBump, btm);
                        if (leafScreens.size() > 0) {
                            for (int i = 0; i < leafScreens.size(); i++) {
                                screenArraybtm.add(leafScreens.get(i));
                            }
                        }
                    }
                }

            }

            // Taken from the list size, so it counts all bottom pages, including ones added before
            // this call.
            numScreenRecordsbtm = screenArraybtm.size();

            cpos.close();
        } catch (Exception e) {
            // Other exceptions are only printed; the database is still closed on the next line.
            e.printStackTrace();
        }
        DBAdapter.getInstance().closeDatabase();
    }

    /**
     * Always visits all ten top slots. Slot n shows screenArray index n-1 when the list is long
     * enough, or is cleared through updateAfterBumpCurrentScreenIsNull. Example: with three
     * entries, slots 1 to 3 are posted, 4 to 10 are cleared and numPostedOnScreen ends at 3.
     * Bumped pages are not skipped here, and entries past the tenth are not shown.
     */
    private void postDataToSCREEN(boolean isRefresh) {

        ArrayList<Screen> currentScreenArray = screenArray;
        try {

            int screenLoc = ScreenIndex;
            int screenTranCount = 0;
            Screen currentScreen = null;
            for (screenTranCount = 0; screenTranCount < 10; screenTranCount++) {
                if (currentScreenArray.size() > screenTranCount){
                    currentScreen = currentScreenArray.get(screenTranCount);
                }
                else {
                    currentScreen = null;
                }
                // screenLoc is recomputed from the loop counter, so the ScreenIndex value loaded
                // above has no effect on top-row slot numbers.
                screenLoc = screenTranCount + 1;
                switch (screenLoc) {
                    case 1:
                        if (currentScreenArray.size() > 0 ){
                            postAndUpdateScreen(chroTime1, orderDetail1,textName1,currentScreen,isRefresh,1);
                            numPostedOnScreen = 1;
                        } else {updateAfterBumpCurrentScreenIsNull(orderDetail1,chroTime1,header1layout,textName1,textNameDate1);}
                        break;
                    case 2:
                        if (currentScreenArray.size() > 1) {
                            numPostedOnScreen = 2;
                            postAndUpdateScreen(chroTime2, orderDetail2, textName2, currentScreen, isRefresh, 2);
                        } else {updateAfterBumpCurrentScreenIsNull(orderDetail2,chroTime2,header2layout,textName2,textNameDate2);}
                        break;
                    case 3:
                        if (currentScreenArray.size() > 2){
                            numPostedOnScreen = 3;
                            postAndUpdateScreen(chroTime3,orderDetail3,textName3,currentScreen,isRefresh,3);
                        } else {updateAfterBumpCurrentScreenIsNull(orderDetail3,chroTime3,header3layout,textName3,textNameDate3);}
                        break;
                    case 4:
                        if (currentScreenArray.size() > 3){
                            numPostedOnScreen = 4;
                            postAndUpdateScreen(chroTime4,orderDetail4,textName4,currentScreen,isRefresh,4);
                        } else {updateAfterBumpCurrentScreenIsNull(orderDetail4,chroTime4,header4layout,textName4,textNameDate4);}
                        break;
                    case 5:
                        if (currentScreenArray.size() > 4) {
                            numPostedOnScreen = 5;
                            postAndUpdateScreen(chroTime5, orderDetail5, textName5, currentScreen, isRefresh, 5);
                        } else {updateAfterBumpCurrentScreenIsNull(orderDetail5,chroTime5,header5layout,textName5,textNameDate5);}
                        break;
                    case 6:
                        if (currentScreenArray.size() > 5){
                            numPostedOnScreen = 6;
                            postAndUpdateScreen(chroTime6,orderDetail6,textName6,currentScreen,isRefresh,6);
                        } else {updateAfterBumpCurrentScreenIsNull(orderDetail6,chroTime6,header6layout,textName6,textNameDate6);}
                        break;
                    case 7:
                        if (currentScreenArray.size() > 6) {
                            numPostedOnScreen = 7;
                            postAndUpdateScreen(chroTime7, orderDetail7, textName7, currentScreen, isRefresh, 7);
                        } else {updateAfterBumpCurrentScreenIsNull(orderDetail7,chroTime7,header7layout,textName7,textNameDate7);}
                        break;
                    case 8:
                        if (currentScreenArray.size() > 7){
                            numPostedOnScreen = 8;
                            postAndUpdateScreen(chroTime8,orderDetail8,textName8,currentScreen,isRefresh,8);
                        } else {updateAfterBumpCurrentScreenIsNull(orderDetail8,chroTime8,header8layout,textName8,textNameDate8);}
                        break;
                    case 9:
                        if (currentScreenArray.size() > 8){
                            numPostedOnScreen = 9;
                            postAndUpdateScreen(chroTime9,orderDetail9,textName9,currentScreen,isRefresh,9);
                        } else {updateAfterBumpCurrentScreenIsNull(orderDetail9,chroTime9,header9layout,textName9,textNameDate9);}
                        break;
                    case 10:
                        if (currentScreenArray.size() > 9){
                            numPostedOnScreen = 10;
                            postAndUpdateScreen(chroTime10,orderDetail10,textName10,currentScreen,isRefresh,10);
                        } else {updateAfterBumpCurrentScreenIsNull(orderDetail10,chroTime10,header10layout,textName10,textNameDate10);}
                        break;
                    default:{ break;}
                }
            }
        } catch (Exception e) {e.printStackTrace();}
    }

    /**
     * Walks every bottom page but skips bumped ones. Slot numbers count up from ScreenIndex over
     * unbumped pages only. Example with ScreenIndex 0 and pages [A, B bumped, C]: A goes to slot 1
     * and C to slot 2. Slots past 10 fall to the default branch and are not shown, and slots not
     * reached are not cleared here.
     */
    private void postDataToSCREENbtm(boolean isRefresh) {

        try {
            int  screenLoc = ScreenIndex;
            int screenTranCount = 0;
            Screen currentScreen = null;
            for (screenTranCount = 0; screenTranCount < screenArraybtm.size(); screenTranCount++) {
                currentScreen = screenArraybtm.get(screenTranCount);
                if (!(currentScreen.IsBumped())) {
                    screenLoc += 1;

                    switch (screenLoc) {
                        case 1:
                            // Inside the loop an element has just been read, so this size test
                            // holds whenever it is reached.
                            if (screenArraybtm.size() > 0) {
                                postAndUpdateScreen(chroTime1btm, orderDetail1btm, textName1btm, currentScreen, isRefresh, 1);
                                numPostedOnScreenbtm = 1;
                            }
                            break;
                        case 2:
                            if (screenArraybtm.size() >  0){
                                postAndUpdateScreen(chroTime2btm,orderDetail2btm,textName2btm,currentScreen,isRefresh,2);
                                numPostedOnScreenbtm = 2;
                            }
                            break;
                        case 3:
                            if (screenArraybtm.size() >  0 ){
                                postAndUpdateScreen(chroTime3btm,orderDetail3btm,textName3btm,currentScreen,isRefresh,3);
                                numPostedOnScreenbtm = 3;
                            }
                            break;
                        case 4:
                            if (screenArraybtm.size() > 0){
                                numPostedOnScreenbtm = 4;
                                postAndUpdateScreen(chroTime4btm,orderDetail4btm,textName4btm,currentScreen,isRefresh,4);
                            }
                            break;
                        case 5:
                            if (screenArraybtm.size() > -1){
                                postAndUpdateScreen(chroTime5btm,orderDetail5btm,textName5btm,currentScreen,isRefresh,5);
                                numPostedOnScreenbtm = 5;
                            }
                            break;
                        case 6:
                            if (screenArraybtm.size() > 0){
                                numPostedOnScreenbtm = 6;
                                postAndUpdateScreen(chroTime6btm,orderDetail6btm,textName6btm,currentScreen,isRefresh,6);
                            }
                            break;
                        case 7:
                            if (screenArraybtm.size() > 0){
                                numPostedOnScreenbtm = 7;
                                postAndUpdateScreen(chroTime7btm,orderDetail7btm,textName7btm,currentScreen,isRefresh,7);
                            }
                            break;
                        case 8:
                            if (screenArraybtm.size() > 0){
                                numPostedOnScreenbtm = 8;
                                postAndUpdateScreen(chroTime8btm,orderDetail8btm,textName8btm,currentScreen,isRefresh,8);
                            }
                            break;
                        case 9:
                            if (screenArraybtm.size() > 0){
                                numPostedOnScreenbtm = 9;
                                postAndUpdateScreen(chroTime9btm,orderDetail9btm,textName9btm,currentScreen,isRefresh,9);
                            }
                            break;
                        case 10:
                            if (screenArraybtm.size() > 0){
                                numPostedOnScreenbtm = 10;
                                postAndUpdateScreen(chroTime10btm,orderDetail10btm,textName10btm,currentScreen,isRefresh,10);
                            }
                            break;
                        default: break;
                    }
                }


            }
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Pass-through to runUIUpdate with the arguments reordered; slot is the 1-based position in
     * its row, and isRefresh is forwarded unchanged from the caller.
     */
    public void postAndUpdateScreen(Chronometer chroTime,TextView orderDetail, TextView textName,Screen current,boolean isRefresh,int slot){

        runUIUpdate(orderDetail,current,isRefresh,slot,chroTime);
    }

/*
 * Drives a display of up to ten order columns, with top and bottom order lists held in the static
 * screenArray and screenArraybtm. runUIUpdate fills one column from a Screen: its HTML detail
 * text, a chronometer showing order age, and, for POS types 2 and 5, an age-based background plus
 * a header set by setTicketHeader. Headers in the top list get debounced tap listeners that call
 * BumpOrderToDb with the slot number. Column and button sizes come from the display width divided
 * by the panel count. getNumberOfTextViewColumns measures the usable lines per column once, after
 * layout, and for POS types 2, 4 and 5 only then posts the screen data.
 */

	/**
	 * slot is the 1-based slot passed to setTicketHeader. Any exception is swallowed, so a
	 * failure part way leaves the column partly updated with no error shown.
	 */
	public void runUIUpdate(TextView orderDetail, Screen screen, boolean isRefresh, int slot, Chronometer chroTime){

		try {

			getResources();
			if(app.KitVideo.getPosType() == DBAdapter.USE_WITHOUT_BOH || app.KitVideo.getPosType() == DBAdapter.USE_AS_PRINTER){
				// ticketID is treated as a wall-clock start time in milliseconds: an order placed
				// 90 000 ms ago gives 90 seconds, which Utilities uses with the header to pick a
				// background.
				int seconds = (int) (( System.currentTimeMillis() - screen.ticketID) / 1000);
				orderDetail.setBackgroundResource(Utilities.getBackgroundColor(app.KitVideo, seconds, screen.screenHeader));
				setTicketHeader(screen, slot);
			}

			orderDetail.setText(Html.fromHtml(screen.screenDisplay));
			orderDetail.setVisibility(View.VISIBLE);

			// The chronometer runs on elapsedRealtime, so the wall-clock ticket time must be
			// converted first; otherwise it would count from when the column was drawn.
			chroTime.setBase(getSecondsChro(screen.ticketID));
			chroTime.setVisibility(View.VISIBLE);
			chroTime.start();

			//set a listener to update the table w/ the counter
			if(chroTime == chroTime1){
				chroTime.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
					@Override
					public void onChronometerTick(Chronometer chronometer) {
						if(screenArray.size() > 0){
							updateTimeCount();
						}
					}
				});
			}else if(chroTime1btm != null && chroTime == chroTime1btm){
				chroTime.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
					@Override
					public void onChronometerTick(Chronometer chronometer) {
						if(screenArraybtm.size() > 0){
							updateTimeCount();
						}
					}
				});
			}

		} catch (Exception e) {
		}
	}

	/**
	 * Moves the base back by the order's age. With elapsedRealtime at 500 000 and an order 120 000
	 * ms old, the base is 380 000, so the chronometer starts at 2:00. A zero or negative start
	 * time uses the current time, showing 0:00.
	 */
	private long getSecondsChro(long originalTime){

		long timeFinal;

		if(originalTime > 0){
			long millis = (System.currentTimeMillis()-originalTime);
			timeFinal = SystemClock.elapsedRealtime() - millis;
		}else{
			timeFinal = SystemClock.elapsedRealtime();
		}

		return timeFinal;

	}



	public void setTextNameText( Screen screen, TextView textName ){

		String transTableNumber = getTableNumberOrTransNumber( screen );

		// Builds three lines: header, table or transaction number, and order time, separated by
		// "\n\r".
		textName.setText( screen.screenHeader + "\n\r" + transTableNumber + "\n\r" + screen.timeOfOrderToString()  );
	}

	public String getTableNumberOrTransNumber( Screen screen){

		String output;

		// A table number of 0 falls back to the transaction number, e.g. tableNum 0 and transNum
		// 57 give "57".
		if( screen.tableNum == 0 ){
			output =   Integer.toString(screen.transNum) ;
		}else{
			output =  Integer.toString( screen.tableNum );
		}

		return output;
	}

	public void setTicketHeader(Screen screen, int slot){

		// slotNum is recorded for every screen, even bottom ones and slots outside 1 to 10. Only
		// top-list screens (btm == 0) get their header text, color and bump listener set.
		screen.slotNum = slot;

		if(screen.btm == 0){

			switch (slot) {
			case 1:
				// get Header
				textName1.setText(screen.screenHeader.toUpperCase(Locale.US));
				// get time
				textNameDate1.setText(screen.timeStore);
				// set Header Background Color
				setHeaderBackgroundColor(header1layout,screen.screenHeader, textName1, textNameDate1);

				// On a presentation display no listener is attached, so headers there cannot bump
				// orders.
				if(!app.KitVideo.getIsPresentationDisplay()){
					header1layout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Taps within 500 ms of the last accepted bump are dropped. A tap on
							// header 3 just after one on header 1 is also ignored, since lastBump
							// is shared.
							if (SystemClock.elapsedRealtime() - lastBump < 500){
								return;
							}
							lastBump = SystemClock.elapsedRealtime();
							// The listener passes the slot number, not the Screen, so the bump
							// applies to whatever order holds slot 1 when tapped.
							BumpOrderToDb( 1 );
						}
					});
				}

				break;

			case 2:
				textName2.setText(screen.screenHeader.toUpperCase(Locale.US));
				textNameDate2.setText(screen.timeStore);                        
				setHeaderBackgroundColor(header2layout, screen.screenHeader, textName2, textNameDate2);

				if(!app.KitVideo.getIsPresentationDisplay()){
					header2layout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (SystemClock.elapsedRealtime() - lastBump < 500){
								return;
							}
							lastBump = SystemClock.elapsedRealtime();
							BumpOrderToDb( 2 );
						}
					});
				}

				break;

			case 3:
				textName3.setText(screen.screenHeader.toUpperCase(Locale.US));
				textNameDate3.setText(screen.timeStore); 
				setHeaderBackgroundColor(header3layout, screen.screenHeader, textName3, textNameDate3);

				if(!app.KitVideo.getIsPresentationDisplay()){
					header3layout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (SystemClock.elapsedRealtime() - lastBump < 500){
								return;
							}
							lastBump = SystemClock.elapsedRealtime();
							BumpOrderToDb( 3 );
						}
					});
				}
				break;

			case 4:
				textName4.setText(screen.screenHeader.toUpperCase(Locale.US));
				textNameDate4.setText(screen.timeStore); 
				setHeaderBackgroundColor(header4layout, screen.screenHeader, textName4, textNameDate4);

				if(!app.KitVideo.getIsPresentationDisplay()){
					header4layout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (SystemClock.elapsedRealtime() - lastBump < 500){
								return;
							}
							lastBump = SystemClock.elapsedRealtime();
							BumpOrderToDb( 4 );
						}
					});
				}
				break;

			case 5:
				textName5.setText(screen.screenHeader.toUpperCase(Locale.US));
				textNameDate5.setText(screen.timeStore); 
				setHeaderBackgroundColor(header5layout, screen.screenHeader, textName5, textNameDate5);

				if(!app.KitVideo.getIsPresentationDisplay()){
					header5layout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (SystemClock.elapsedRealtime() - lastBump < 500){
								return;
							}
							lastBump = SystemClock.elapsedRealtime();
							BumpOrderToDb( 5 );
						}
					});
				}
				break;

			case 6:
				textName6.setText(screen.screenHeader.toUpperCase(Locale.US));
				textNameDate6.setText(screen.timeStore); 
				setHeaderBackgroundColor(header6layout,screen.screenHeader, textName6, textNameDate6);

				if(!app.KitVideo.getIsPresentationDisplay()){
					header6layout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (SystemClock.elapsedRealtime() - lastBump < 500){
								return;
							}
							lastBump = SystemClock.elapsedRealtime();
							BumpOrderToDb( 6 );
						}
					});
				}
				break;

			case 7:
				textName7.setText(screen.screenHeader.toUpperCase(Locale.US));
				textNameDate7.setText(screen.timeStore); 
				setHeaderBackgroundColor(header7layout, screen.screenHeader, textName7, textNameDate7);

				if(!app.KitVideo.getIsPresentationDisplay()){
					header7layout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (SystemClock.elapsedRealtime() - lastBump < 500){
								return;
							}
							lastBump = SystemClock.elapsedRealtime();
							BumpOrderToDb( 7 );
						}
					});
				}
				break;

			case 8:
				textName8.setText(screen.screenHeader.toUpperCase(Locale.US));
				textNameDate8.setText(screen.timeStore); 
				setHeaderBackgroundColor(header8layout, screen.screenHeader, textName8, textNameDate8);

				if(!app.KitVideo.getIsPresentationDisplay()){
					header8layout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (SystemClock.elapsedRealtime() - lastBump < 500){
								return;
							}
							lastBump = SystemClock.elapsedRealtime();
							BumpOrderToDb( 8 );
						}
					});
				}
				break;

			case 9:
				textName9.setText(screen.screenHeader.toUpperCase(Locale.US));
				textNameDate9.setText(screen.timeStore); 
				setHeaderBackgroundColor(header9layout, screen.screenHeader, textName9, textNameDate9);

				if(!app.KitVideo.getIsPresentationDisplay()){
					header9layout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (SystemClock.elapsedRealtime() - lastBump < 500){
								return;
							}
							lastBump = SystemClock.elapsedRealtime();
							BumpOrderToDb( 9 );
						}
					});
				}
				break;

			case 10:
				textName10.setText(screen.screenHeader.toUpperCase(Locale.US));
				textNameDate10.setText(screen.timeStore); 
				setHeaderBackgroundColor(header10layout, screen.screenHeader, textName10, textNameDate10);

				if(!app.KitVideo.getIsPresentationDisplay()){
					header10layout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (SystemClock.elapsedRealtime() - lastBump < 500){
								return;
							}
							lastBump = SystemClock.elapsedRealtime();
							BumpOrderToDb( 10 );
						}
					});
				}
				break;

			// Slots above 10 or below 1 leave every header unchanged.
			default:
				break;
			}
		}
	}

	public void clearHeaderBackgroundColor( LinearLayout layout, ImageView view1, ImageView view2 ){

		// setBackground only exists from API 16, so older devices use the older
		// setBackgroundDrawable call.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){
			layout.setBackgroundDrawable(null);
		}else{
			layout.setBackground(null);
		}
		view1.setImageResource(android.R.color.transparent);
		view2.setImageResource(android.R.color.transparent);
	}

	/**
	 * The first matching rule picks the color, so order matters. "dt" is checked as a plain
	 * substring first, and "togoorder.com" is tested before "togo", so "TOGOORDER.COM Pickup"
	 * becomes aqua rather than the to-go red.
	 */
	public void setHeaderBackgroundColor( LinearLayout layout, String headerName, TextView name,
			TextView time ){

		// A null or empty header gets the default dine-in color.
		if(headerName == null || headerName.isEmpty()){
			layout.setBackgroundColor(getResources().getColor(R.color.dinein));
			return;
		}

		if(headerName.toLowerCase().contains("dt") || headerName.toLowerCase(Locale.US).contains("drive thru")){
			layout.setBackgroundColor(getResources().getColor(R.color.dtgreen));
		}
		else if( headerName.toLowerCase().contains("togoorder.com") || headerName.toLowerCase().contains("pre-paid") || headerName.toLowerCase().contains("pickup") || headerName.toLowerCase().contains("pick-up") || headerName.toLowerCase().contains("pick up") ){
			layout.setBackgroundColor(getResources().getColor(R.color.aqua));
		}
		else if( headerName.toLowerCase().contains("togo") || headerName.toLowerCase().contains("to-go") || headerName.toLowerCase().contains("to go") ){
			layout.setBackgroundColor(getResources().getColor(R.color.togored));
		}
		else{
			layout.setBackgroundColor(getResources().getColor(R.color.dinein));
		}
	}


	public void updatePresentationHeader(){
		// While the menu is up the counts are left as they are; otherwise, with 3 top and 2 bottom
		// orders, the views read "Orders Open   Top: 3", "Bottom: 2" and "Total: 5".
		if(!KDS.isMenuUp){

			int top = KDS.screenArray.size();
			int btm = KDS.screenArraybtm.size();
			int total = top + btm;

			currentOrdersTop.setText("Orders Open   Top: " + Integer.toString(top) );
			currentOrdersBtm.setText("Bottom: " + Integer.toString(btm) );
			totalOrders.setText("Total: " + Integer.toString(total) );
		}
	}





	private void setupSmallScreenScrollView(){

		hsvw = (CustomHorizontalScrollView) findViewById(R.id.customHsView);
		// Page width is the display width over the panel count, minus the panel count, in integer
		// math: 1920 wide with 4 panels gives 480 - 4 = 476.
		int colw = ( app.KitVideo.getDisplayWidth() / app.KitVideo.getNoPanels() ) - app.KitVideo.getNoPanels();
		hsvw.setPageWidth( colw );
		hsvw.setPages( KDS.maxOrdersDisplayed );
		hsvw.setFeatureItems();


	}

	public void webServiceCalltoFBForNewPOSTrans(){
		setMainTitle();
		// The flag is cleared before insertDeviceDataRecord, so each time it is set gives at most
		// one insert even if this runs again.
		if(KDS.updataControlData){
			KDS.updataControlData = false;
			insertDeviceDataRecord();
		}
	}

	public void getNumberOfTextViewColumns(){

		// Posting defers the measurement until after layout, when layout1 and orderDetail1 report
		// real heights instead of zero.
		orderDetail1.post(new Runnable() {
			@Override
			public void run() {

				if ( maxLineCount == 0 ) {

					//column height / line height
					float layoutHeight = layout1.getHeight();

					float lineHeight = orderDetail1.getLineHeight() ;
					// Lines that fit in the first column: a 900 px layout with 30 px lines gives
					// 30.0, truncated to 30 and then reduced by 6 to 24.
					float maxLineCountfloat = layoutHeight / lineHeight;

					maxLineCount = (int) maxLineCountfloat;
					float decimalPart = maxLineCountfloat - maxLineCount;

					// Every line eats into this number
					int popDown = 6;
					maxLineCount -= popDown;

					// Every column layout gets the same width, display width over panel count, so
					// the columns split the display evenly.
					int widthOfColumnLayout = app.KitVideo.getDisplayWidth() /  app.KitVideo.getNoPanels();
					LinearLayout.LayoutParams  params = new LinearLayout.LayoutParams ( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					LinearLayout.LayoutParams  up = (LinearLayout.LayoutParams) orderDetail2.getLayoutParams();
					// orderDetail1 takes the layout params that orderDetail2 already has.
					orderDetail1.setLayoutParams(up);
					params = new LinearLayout.LayoutParams ( widthOfColumnLayout, LinearLayout.LayoutParams.WRAP_CONTENT);

					layout1.setLayoutParams(params);
					layout2.setLayoutParams(params);
					layout3.setLayoutParams(params);
					layout4.setLayoutParams(params);
					layout5.setLayoutParams(params);
					if (layout6 != null) {
						layout6.setLayoutParams(params);
						layout7.setLayoutParams(params);
						layout8.setLayoutParams(params);
						layout9.setLayoutParams(params);
						layout10.setLayoutParams(params);
					}

					// Screen data for these POS types is posted only once maxLineCount has been
					// measured inside this block, so it runs at most once per measurement.
					if(app.KitVideo.getPosType()==DBAdapter.USE_TO_GO_ORDER_ONLY || app.KitVideo.getPosType()==DBAdapter.USE_WITHOUT_BOH || app.KitVideo.getPosType()==DBAdapter.USE_AS_PRINTER){
						postDataToSCREENTRAN();
						postDataToSCREEN(false);
					}

				}

			}
		});
	}

	/**
	 * On a presentation display the width stays at the stored buttonWidth and the height is left
	 * alone. Otherwise the width is the column width and buttonHeight goes straight to
	 * setHeight as the height.
	 */
	public void setupBumpButtonWidthHeight( Button bump, int buttonHeight){

		int panels = app.KitVideo.getNoPanels();

		int width = buttonWidth;
		if(!app.KitVideo.getIsPresentationDisplay()){
			width = app.KitVideo.getDisplayWidth() / panels;
		}

		bump.setWidth(width);

		if(!app.KitVideo.getIsPresentationDisplay()){
			bump.setHeight(buttonHeight);
		}
		

	}
	private void updateTimeCount() {
		int ctScreenRecords=0;
		int ctScreenRecordsbtm=0;
		for(int i=0; i<screenArray.size(); i++){
			Screen currentScreen = screenArray.get(i);
			if(!currentScreen.IsBumped()) ctScreenRecords++;
		}
		if(ctScreenRecords > 0){
			try {
				int differenceTime = 0;
				for(int i=0; i<screenArray.size(); i++){
					Screen currentScreen = screenArray.get(i);
					if(!currentScreen.IsBumped()){
						if(app.KitVideo.getPosType() == DBAdapter.USE_WITHOUT_BOH)
							differenceTime = (int) (System.currentTimeMillis() - currentScreen.ticketID)/1000;
						else if(app.KitVideo.getPosType() == DBAdapter.USE_AS_PRINTER)
							differenceTime = (int) (System.currentTimeMillis() - currentScreen.ticketID)/1000;

						switch (currentScreen.slotNum){
							case 1:
								orderDetail1.setBackgroundResource(Utilities.getBackgroundColor(app.KitVideo, differenceTime, currentScreen.screenHeader));
								break;
							case 2:
								orderDetail2.setBackgroundResource(Utilities.getBackgroundColor(app.KitVideo, differenceTime, currentScreen.screenHeader));
								break;
							case 3:
								orderDetail3.setBackgroundResource(Utilities.getBackgroundColor(app.KitVideo, differenceTime, currentScreen.screenHeader));
								break;
							case 4:
								orderDetail4.setBackgroundResource(Utilities.getBackgroundColor(app.KitVideo, differenceTime, currentScreen.screenHeader));
								break;
							case 5:
								orderDetail5.setBackgroundResource(Utilities.getBackgroundColor(app.KitVideo, differenceTime, currentScreen.screenHeader));
								break;
							case 6:
								orderDetail6.setBackgroundResource(Utilities.getBackgroundColor(app.KitVideo, differenceTime, currentScreen.screenHeader));
								break;
							case 7:
								orderDetail7.setBackgroundResource(Utilities.getBackgroundColor(app.KitVideo, differenceTime, currentScreen.screenHeader));
								break;
							case 8:
								orderDetail8.setBackgroundResource(Utilities.getBackgroundColor(app.KitVideo, differenceTime, currentScreen.screenHeader));
								break;
							case 9:
								if(app.KitVideo.getNoPanels() >= 5)
									orderDetail9.setBackgroundResource(Utilities.getBackgroundColor(app.KitVideo, differenceTime, currentScreen.screenHeader));
								break;
							case 10:
								if(app.KitVideo.getNoPanels() >= 5)
									orderDetail10.setBackgroundResource(Utilities.getBackgroundColor(app.KitVideo, differenceTime, currentScreen.screenHeader));
								break;
							case 11:
								if(app.KitVideo.getNoPanels() == 6)
									orderDetail11.setBackgroundResource(Utilities.getBackgroundColor(app.KitVideo, differenceTime, currentScreen.screenHeader));
								break;
							case 12:
								if(app.KitVideo.getNoPanels() == 6)
									orderDetail12.setBackgroundResource(Utilities.getBackgroundColor(app.KitVideo, differenceTime, currentScreen.screenHeader));
								break;
						}
					}
				}
			}
			catch (Exception e){
			}
		}

		if(app.KitVideo.getIsPresentationDisplay()) {
			if (app.KitVideo.getSplitScreen()) {
				for(int i=0; i<screenArraybtm.size(); i++){
					Screen currentScreen = screenArraybtm.get(i);
					if(!currentScreen.IsBumped() ) ctScreenRecordsbtm++;
				}
				try {
					int differenceTime = 0;
					if (ctScreenRecordsbtm > 0) {
						for (int i = 0; i < screenArraybtm.size(); i++) {
							Screen currentScreen = screenArraybtm.get(i);
							if(!currentScreen.IsBumped()){
								if(app.KitVideo.getPosType() == DBAdapter.USE_WITHOUT_BOH || app.KitVideo.getPosType() == DBAdapter.USE_AS_PRINTER)
									differenceTime = (int) (System.currentTimeMillis() - currentScreen.ticketID)/1000;

								switch (currentScreen.slotNum) {
									case 1:
										orderDetail1btm.setBackgroundResource(Utilities.getBackgroundColor(app.KitVideo, differenceTime, currentScreen.screenHeader));
										break;
									case 2:
										orderDetail2btm.setBackgroundResource(Utilities.getBackgroundColor(app.KitVideo, differenceTime, currentScreen.screenHeader));
										break;
									case 3:
										orderDetail3btm.setBackgroundResource(Utilities.getBackgroundColor(app.KitVideo, differenceTime, currentScreen.screenHeader));
										break;
									case 4:
										orderDetail4btm.setBackgroundResource(Utilities.getBackgroundColor(app.KitVideo, differenceTime, currentScreen.screenHeader));
										break;
									case 5:
										orderDetail5btm.setBackgroundResource(Utilities.getBackgroundColor(app.KitVideo, differenceTime, currentScreen.screenHeader));
										break;
									case 6:
										orderDetail6btm.setBackgroundResource(Utilities.getBackgroundColor(app.KitVideo, differenceTime, currentScreen.screenHeader));
										break;
									case 7:
										orderDetail7btm.setBackgroundResource(Utilities.getBackgroundColor(app.KitVideo, differenceTime, currentScreen.screenHeader));
										break;
									case 8:
										orderDetail8btm.setBackgroundResource(Utilities.getBackgroundColor(app.KitVideo, differenceTime, currentScreen.screenHeader));
										break;
									case 9:
										if (app.KitVideo.getNoPanels() >= 5)
											orderDetail9btm.setBackgroundResource(Utilities.getBackgroundColor(app.KitVideo, differenceTime, currentScreen.screenHeader));
										break;
									case 10:
										if (app.KitVideo.getNoPanels() >= 5)
											orderDetail10btm.setBackgroundResource(Utilities.getBackgroundColor(app.KitVideo, differenceTime, currentScreen.screenHeader));
										break;
									case 11:
										if (app.KitVideo.getNoPanels() == 6)
											orderDetail11btm.setBackgroundResource(Utilities.getBackgroundColor(app.KitVideo, differenceTime, currentScreen.screenHeader));
										break;
									case 12:
										if (app.KitVideo.getNoPanels() == 6)
											orderDetail12btm.setBackgroundResource(Utilities.getBackgroundColor(app.KitVideo, differenceTime, currentScreen.screenHeader));
										break;
								}
							}
						}
					}
				}
				catch (Exception e){
				}
			}
		}
	}

	//detect back button press and disable it
	@Override
	public void onBackPressed() {
	}
	
	public void checkIfNeedToShowHelpDocument(){
		boolean donotshow = getDoNotShowHelpValue();
		if(!donotshow){
			//show dialog
			showHelpDialog();
		}
	}
	
	public boolean getDoNotShowHelpValue(){
		SharedPreferences sharedPref = getBaseContext().getSharedPreferences("HELP", Context.MODE_PRIVATE);
		return sharedPref.getBoolean("donotshow", false);
	}
	
	public void updateHelp(boolean show){
		SharedPreferences sharedPref = getBaseContext().getSharedPreferences("HELP", Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = sharedPref.edit();
	    editor.putBoolean("donotshow", show);
	    editor.commit();
	}
	
	public void showHelpDialog(){
		Rect displayRectangle = new Rect();
        Window window = getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
        
        LayoutInflater inflater = getLayoutInflater();
        final View dialoglayout = inflater.inflate(R.layout.help, null);
        
        dialoglayout.setMinimumWidth((int)(displayRectangle.width() * 0.5f));
        dialoglayout.setMinimumHeight((int)(displayRectangle.height() * 0.5f));
        
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});
        if(getDoNotShowHelpValue()){
        	builder.setNegativeButton("Enable on Start", new DialogInterface.OnClickListener() 
    		{
    			@Override
    			public void onClick(DialogInterface dialog, int which)
    			{
    				dialog.dismiss();
    				updateHelp(false);
    			}
    		});
        }
        else{
        	builder.setNegativeButton("Disable on Start", new DialogInterface.OnClickListener() 
    		{
    			@Override
    			public void onClick(DialogInterface dialog, int which)
    			{
    				dialog.dismiss();
    				updateHelp(true);
    			}
    		});
        }
        builder.setView(dialoglayout);
        builder.show();
	}
	
	public class AsyncUpdateKDSapk extends AsyncTask<String, Void, Void> 
    {
		private Context appcontext;
		private String path;
		private String fileName;
		private File fileOutput;

		public void setContext(Context context)
		{
			appcontext = context;
		}

	    @Override
	    protected Void doInBackground(String... urls) 
	    {
	        try {
	        	fileName = "Kds.apk";
	            URL url = new URL(urls[0]);
	            HttpURLConnection httpConnection = (HttpURLConnection) url.openConnection();
	            httpConnection.setRequestMethod("GET");
	            httpConnection.setDoOutput(false);
	            httpConnection.connect();
	            //get data and save to drive
	            File storage = Environment.getExternalStorageDirectory();
	            this.path = storage.toString() + "/Download/";

	            File downloadDir = new File(this.path);

	            downloadDir.mkdirs();


	    		// Output stream to write file
	    		fileOutput = new File(downloadDir, fileName);

	    		if (fileOutput.exists()) {
					fileOutput.delete();
				}

				FileOutputStream fos = new FileOutputStream(fileOutput);

	            InputStream is = httpConnection.getInputStream();

	            byte[] buffer = new byte[1024];
	            int len = 0;
	            while ((len = is.read(buffer)) != -1) {
	                fos.write(buffer, 0, len);
	            }
	            fos.close();
	            is.close();
	            
	            //send intent to open the downloaded apk for install
	            Intent intent = new Intent(Intent.ACTION_VIEW);
	   	        intent.setDataAndType(Uri.fromFile(new File(this.path + fileName)), "application/vnd.android.package-archive");
	   	        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	            appcontext.startActivity(intent);

	            downloadSuccessful = true;
	            
	        } catch (Exception e) {
	        	downloadSuccessful = false;
	        }
	        return null;

	    }
	    @Override
	    protected void onPostExecute(Void result) 
		{
	    	if(!downloadSuccessful){
	    		AlertDialog.Builder updateKDS = new AlertDialog.Builder(KDS.this);
				updateKDS.setTitle("Error");
				updateKDS.setMessage("There was an error updating the KDS application.");
				updateKDS.setNegativeButton("Close", new DialogInterface.OnClickListener() 
				{
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
						dialog.cancel();
					}
				});

				AlertDialog buildUpdateKDS = updateKDS.create();
				buildUpdateKDS.show();
	    	}
	    	else{
	    		Toast.makeText(KDS.this, "Downloading", Toast.LENGTH_SHORT).show();
	    	}
	    }

	}
	
	public class AsyncParseSquareOrder extends AsyncTask<byte[], Void, Void> 
    {
	    @Override
	    protected Void doInBackground(byte[]... tickets) 
	    {
	        try {
				//parse the Square ticket into orders
				ArrayList<SquareOrder> orders = Square.parseTicket(tickets[0]);
				
				for(int i = 0; i < orders.size(); i++){
					SquareOrder order = orders.get(i);
	        		
	        		if(order != null){
	        			insertTicketDataIntoDatabaseSquare(order.items, order.ticketID, order.ticketName, order.termName, order.checkTime, order.currentTime);
					}
				}
	            
	        } catch (Exception e) {
	        	Log.i("Error", String.valueOf(e.getLocalizedMessage()));
	        }
	        return null;

	    }
	    @Override
	    protected void onPostExecute(Void result) 
		{
			updateScreen();

			setMainTitle();

	    	try{
				//play notification sound if we have settings for it
				SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(KDS.this);
				boolean orderSound = preference.getBoolean("soundOn", false);

				if(orderSound){
					String strRingtonePreference = preference.getString("newOrder", "DEFAULT_SOUND");
					Uri notification = Uri.parse(strRingtonePreference);
					Ringtone ringtone = RingtoneManager.getRingtone(KDS.this, notification);
					ringtone.play();
				}
	    	}
			catch(Exception e){

			}
	    }

	}

	public interface OnMethodExecuteListener{
		void onPostExecute(long tickID, JSONObject jsonObject) ;
	}

	public interface OnMethodExecuteListener_str{
		void onPostExecute(long tickID, String return_string) ;
	}

	public interface OnPostListener{
		void onPostExecute(boolean result);
	}

	public interface OnServerCheckListener{
		void onPostExecute(boolean isConnected, String ip_address) throws XmlPullParserException, IOException, ParseException;
	}


}
