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
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class KDS extends Activity implements TcpServer.Listener, UdpServer.Listener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {
    public static final String INTENT_ACTION = "KDS_INTENT";
    /**
     * Holds the first KDS instance created; onCreate sets it only while it is still null, so a
     * later instance never replaces it.
     */
    private static KDS INSTANCE = null;
    private static String sAppVer = "";

    public static final String SIGN_IN_EVENT = "SIGN_IN";
    public static final String SINGLE_LOCATION_UPDATE_ACTION = "LOCATION_UPDATE";

    private static final String TAG = "com.solderia.kds.KDS";
    public static boolean pos360 = false;
    ArrayList<Device> printers;

    /**
     * Shared by the static helpers and the receivers; it is created in onCreate, so any code that
     * calls into it must run after onCreate.
     */
    static DBAdapter db;

    ExecutorService executor;
    ExecutorService kdsexecutor;

    int buttonWidth;
    public static Itemattrib itemattr;
    private static final String TOAST_MESSAGE = "com.solderia.kds.toast";
    private static final String NEW_ORDER = "com.solderia.kds.NEWORDER";
    private static final String ALARMBROAD = "com.solderia.kds.KDS.ALARM";
    private static final String ALARMCHECKFORORDER = "com.solderia.kds.KDS.ORDER";
    /**
     * Panel data for the top row, with screenArraybtm as the matching list for the bottom row of a
     * split screen.
     */
    public static ArrayList<Screen> screenArray = new ArrayList<Screen>();
    public static ArrayList<Screen> screenArraybtm = new ArrayList<Screen>();
    private static final String EMPTY_STRING = "";

    static KdsApplication app = null;
    static Gson gson;
    /**
     * Each counter has a btm twin, and the two sets must be kept apart so that top and bottom
     * refreshes don't overwrite each other's paging.
     */
    public static int maxNumPOSTRANS = 0;
    public static int maxNumSCREENTRANS = 0;
    public static int numScreenRecords = 0;
    public static int numPostedOnScreen = 0;
    public static int maxNumPOSTRANSbtm = 0;
    public static int maxNumSCREENTRANSbtm = 0;
    public static int numScreenRecordsbtm = 0;
    public static int numPostedOnScreenbtm = 0;
    public static int timeRefresh = 5;
    public static int maxOrdersDisplayed = 10;
    public static int maxBumpOrders = 5;


    public static boolean updataControlData = false;
    boolean appRestarting;

    public static boolean presentationdisplay = false;


    Display presentationDisplay;
    public static boolean screenbumped = false;
    public static boolean isMenuUp = false;
    public static String menuTitle = "";
    public static String presMenuTitle = "";

    public static boolean isNormal = false;
    public static int btnsPosit = -1;
    public static int curcolumnsetting = 5;
    public static int bumpButtonHeight = -1;
    public static boolean tmpStatusFlag = false;
    /**
     * A millisecond offset; it starts at zero, so local time is used until some other code sets
     * it.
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
    private static boolean bUsingMessaging;
    public static String messagingStatus;

    /**
     * A shared integer model; onNotice increases it by one, and the listener set in onCreate then
     * reposts both panel lists.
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
    public boolean refreshPressed = false;
    public ArrayList<Screen> mostRecentBumped = new ArrayList<Screen>();
    public ArrayList<Screen> mostRecentBumpedbtm = new ArrayList<Screen>();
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

    LinearLayout header1layout;
    LinearLayout header2layout;
    LinearLayout header3layout;
    LinearLayout header4layout;
    LinearLayout header5layout;
    LinearLayout header6layout;
    LinearLayout header7layout;
    LinearLayout header8layout;
    LinearLayout header9layout;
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
    CustomHorizontalScrollView hsvw;
    CustomHorizontalScrollView hsvwbtm;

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
    TextView textNameDate1;
    TextView textName1;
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

    /**
     * Starts at zero, so any time-based check against it sees a very large gap until the first
     * value is stored.
     */
    private long lastBump = 0;

    AlarmManager am;
    PendingIntent pi;
    public int screenID;
    boolean kitchenTransFlag;
    boolean kitchenTransBtmFlag;

    TextView currentOrdersTop;
    TextView totalOrders;
    TextView currentOrdersBtm;

    AlarmManager amOrder;
    PendingIntent piOrder;

    int height;
    int width;
    public int maxLineCount;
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
            // Mode 0 is private mode, so only this app can read the file.
            SharedPreferences sharedPreferences = getSharedPreferences("LocationPreferences", 0);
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
            PackageInfo pi = getPackageManager().getPackageInfo("com.solderia.kds", 0);
            sAppVer = pi.versionName;
        } catch (Exception e) {
            sAppVer = "KDS 1.x";
        }

        // serializeNulls keeps null fields in the JSON output and doesn't drop them.
        gson = new GsonBuilder().serializeNulls().create();


        itemattr = new Itemattrib();

        setTabletContentView();

        // Device lists and the TCP and UDP listeners start only for POS types 2, 3 and 5; for any
        // other type the screen runs without them.
        if (KdsApplication.KitVideo.getPosType() == 3 || KdsApplication.KitVideo.getPosType() == 2 || KdsApplication.KitVideo.getPosType() == 5) {
            getKDSScreens();
            getPrinters();
            startTcp();
            startUdp();
        }


        // If the platform has no action_bar_title view, the lookup returns 0, findViewById gives
        // null, and the exception thrown on setTypeface is caught, so the default font stays.
        try {
            int titleId = getResources().getIdentifier("action_bar_title", "id", "android");
            TextView yourTextView = (TextView) findViewById(titleId);
            Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf");
            yourTextView.setTypeface(tf);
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
        public void onReceive(Context arg0, Intent intent) {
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
        public void onReceive(Context arg0, Intent intent) {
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
        public void onReceive(Context arg0, Intent intent) {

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
        public void onClick(View arg0) {
            int scrollPosit;
            CustomHorizontalScrollView mh = hsvw;
            // The tapped panel's width is the step size, so the offset assumes all panels are the
            // same width.
            int pgWidth = arg0.getWidth();
            int panels = KdsApplication.KitVideo.getNoPanels();
            // With five panels, detail 5 goes fully right, detail 4 jumps to five panel widths,
            // and detail 6 goes fully left.
            if (panels == 5) {
                switch (arg0.getId()) {
                    case R.id.orderDetail5:
                        if (panels != 4) {
                            mh.fullRight();
                        }
                        break;
                    case R.id.orderDetail4:
                        // With 300-pixel panels this is 300 * 5 = 1500, so the view scrolls to x =
                        // 1500 and y = 0.
                        scrollPosit = pgWidth * 5;
                        mh.scrollTo(scrollPosit, 0);
                        break;
                    case R.id.orderDetail6:
                        mh.fullLeft();
                        break;
                }
            } else {

                // With any other panel count, detail 5 goes fully left, detail 3 jumps to five
                // widths, and detail 4 goes fully right; any other id does nothing.
                switch (arg0.getId()) {

                    case R.id.orderDetail5:
                        mh.fullLeft();
                        break;
                    case R.id.orderDetail3:
                        // Same five-width jump as above; for example, 240-pixel panels give x =
                        // 1200.
                        scrollPosit = pgWidth * 5;
                        mh.scrollTo(scrollPosit, 0);
                        break;
                    case R.id.orderDetail4:
                        mh.fullRight();
                        break;
                }
            }
        }
    };


}
