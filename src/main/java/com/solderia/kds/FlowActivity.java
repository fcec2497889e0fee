/*
 * Runs a kitchen display board. Order tickets arrive as raw bytes on TCP port 9100 and are
 * answered with printer-style status replies. They are then parsed off the UI thread, stored in
 * the local SQLite tables through DBAdapter, and drawn as header and item views in a
 * VerticalFlowLayout. The activity is the TCP and UDP listener, the location listener and the
 * greenrobot EventBus subscriber, and board changes travel as TicketEvents into updateScreen,
 * which rereads the database. Device settings live in the static KdsApplication.KitVideo object:
 * they are loaded from the database in onCreate, saved back after the settings screen returns, and
 * a changed layout setting restarts the app. Bumps, recalls, pings and new orders are also handed
 * to PostOrderIntentService, and an alarm starts KdsServerService every 15 minutes.
 */
package com.solderia.kds;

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
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.core.CrashlyticsCore;
import com.solderia.kds.view.OrderHeaderView;
import com.solderia.kds.view.OrderItemView;
import com.solderia.kds.view.VerticalFlowLayout;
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
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

/**
 * One instance serves as TcpServer and UdpServer listener, Google Play services connection
 * callback and fused-location listener, so network traffic, location fixes and screen updates all
 * meet here; most configuration is read from the static KdsApplication.KitVideo object rather than
 * from fields of this class.
 */
public class FlowActivity extends Activity implements TcpServer.Listener, UdpServer.Listener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    /**
     * Local-broadcast action handled by the signIn receiver, which finishes this activity and
     * opens SignIn; registered in onResume and unregistered in onPause.
     */
    public static final String SIGN_IN_EVENT = "SIGN_IN";
    /**
     * Extra key put on the KdsServerService intent by startAlarm, with ALARMBROAD as its value.
     */
    public static final String INTENT_ACTION = "KDS_INTENT";
    public static final String SINGLE_LOCATION_UPDATE_ACTION = "LOCATION_UPDATE";
    private static final String TAG = "com.solderia.kds.KDS";
    private static final String TOAST_MESSAGE = "com.solderia.kds.toast";
    private static final int ACTIVITY_DISPLAY = 1;
    /**
     * Local-broadcast action sent by updateScreen() and received by newOrder between onResume and
     * onStop.
     */
    private static final String NEW_ORDER = "com.solderia.kds.NEWORDER";
    /**
     * Request code for the settings screen started by displayPreferences and handled in
     * onActivityResult.
     */
    private static final int ACTIVITY_EDIT = 0;
    private static final int ACTIVITY_RECIPE = 1;
    private static final String ALARMBROAD = "com.solderia.kds.FlowActivity.ALARM";
    private static final String ALARMCHECKFORORDER = "com.solderia.kds.FlowActivity.ORDER";
    private static final String EMPTY_STRING = "";
    /**
     * Created in onCreate with serializeNulls, so null fields are written out as explicit nulls
     * when this instance serializes.
     */
    static Gson gson;
    public static Itemattrib itemattr;
    private static String IMIN = "494d494e";
    private static String UDP_RESPONSE = "";
    /**
     * Assigned only while still null, so after the activity is re-created it keeps referring to
     * the first FlowActivity created in the process.
     */
    private static FlowActivity INSTANCE = null;
    public static String menuTitle = "";
    public static String presMenuTitle = "";
    /**
     * Open tickets for the top area: postDataToSCREENTRAN replaces the whole list rather than
     * editing it, mainScreenSetUp empties it and updatePresentationHeader shows its size.
     */
    public static ArrayList<Screen> screenArray = new ArrayList<Screen>();
    public static ArrayList<Screen> screenArraybtm = new ArrayList<Screen>();
    /**
     * Application object set in onCreate; static helpers such as getSignalStrength reach system
     * services through it.
     */
    static KdsApplication app = null;
    public static int numPostedOnScreen = 0;
    public static int maxNumSCREENTRANSbtm = 0;
    public static int timeRefresh = 5;
    /**
     * One-shot request: webServiceCalltoFBForNewPOSTrans clears it and saves the device record
     * once when it finds it raised.
     */
    public static boolean updataControlData = false;
    public static boolean screenbumped = false;
    public static boolean isMenuUp = false;
    /**
     * Incremented by getSquareOrder for each ticket it builds, overwritten with the list size by
     * postDataToSCREENTRAN and reset to zero by mainScreenSetUp.
     */
    public static int numScreenRecords = 0;
    public static boolean isNormal = false;
    /**
     * Like curcolumnsetting, bumpButtonHeight, panelText, aloha, pos360, splitscreen,
     * presentationdisplay and presentationType, it holds the setting as it was when
     * displayPreferences opened the settings screen; onActivityResult compares these with KitVideo
     * to decide on a restart.
     */
    public static int btnsPosit = -1;
    /**
     * Created in onCreate; table helpers are called on this instance, while opening and closing go
     * through DBAdapter.getInstance().
     */
    static DBAdapter db;
    public static int curcolumnsetting = 5;
    public static int bumpButtonHeight = -1;
    public static boolean tmpStatusFlag = false;
    /**
     * Milliseconds added to the local clock by GetCurrentTimeStamp and GetCurrentDatewithMinus;
     * zero leaves local time unchanged.
     */
    public static long serverTimeDifferenceMilliseconds = 0;
    /**
     * True while the activity is paused; onCreate, onStart and onResume set it false again.
     */
    public static boolean exitflag = false;
    public static ArrayList<String> revcenter = new ArrayList<String>();
    public static boolean aloha = false;
    public static float panelText = 0;
    private static String sAppVer = "";
    public static boolean pos360 = false;
    /**
     * Counter incremented by onNotice; the listener installed in onCreate answers a change with
     * postDataToSCREENTRAN.
     */
    public static IntChanged mIntValueModel = new IntChanged(0);
    public static boolean splitscreen = false;
    public static boolean presentationdisplay = false;
    public static int presentationType = 0;
    private static boolean bUsingMessaging;
    public static String messagingStatus;

    /**
     * Status replies as raw bytes, converted once from hex when the class loads; socketReceived
     * sends STATUS_2 and then STATUS_4 when a print job completes, and STATUS_4 alone when the
     * response lookup for a chunk yields nothing.
     */
    public static byte[] STATUS_0 = hexStringToByteArray("2386000000000000000000");
    public static byte[] STATUS_2 = hexStringToByteArray("2386020000000002000000");
    public static byte[] STATUS_4 = hexStringToByteArray("2386020000000004000000");
    public static byte[] STATUS_6 = hexStringToByteArray("2386020000000006000000");

    /**
     * One DeviceCommunication per client IP in a static list: each new connection on port 9100
     * replaces or appends the entry for its IP, and port 9101 connections look their entry up by
     * IP to choose replies.
     */
    public static ArrayList<DeviceCommunication> receiveOrders = new ArrayList<DeviceCommunication>();

    private static String status42AndroidOnly = "238600000000000400001231313a42000b1b232a2c5337332e330a003b";
    private static String status0 = "2386000000000000000000";
    private static String status2 = "2386020000000002000000";
    private static String status4 = "2386020000000004000000";
    private static String status6 = "2386020000000006000000";

    /**
     * Hex patterns searched for in the encoded text of each received TCP chunk; lowercasing with a
     * fixed locale keeps the result the same on any device language, so the contains checks in
     * socketReceived compare against lowercase hex.
     */
    private static String printDataCommand = "1B1D03040000".toLowerCase(Locale.US);
    private static String initializeETBCommand = "1B1E4500".toLowerCase(Locale.US);
    private static String updateETBCommand = "17";
    private static String endCommand = "1717";
    private static String inquireStatusCommand = "1B0601".toLowerCase(Locale.US);

    private static String initializeProcessingCommand = "1B1D03030000".toLowerCase(Locale.US);
    private static String androidInitialize = "1B232A0A00".toLowerCase(Locale.US);
    /**
     * UDP listener on port 22222 (us) and TCP listeners on 9100 (ts) and 9101 (ts9101), created by
     * startUdp and startTcp and stopped by stopServers.
     */
    UdpServer us;
    TcpServer ts;
    TcpServer ts9101;
    /**
     * pi holds the repeating KdsServerService alarm created in startAlarm, and am is the
     * AlarmManager it is scheduled with.
     */
    PendingIntent pi, piOrder, locationIntent;
    AlarmManager am, amOrder;
    boolean kitchenTransFlag, kitchenTransBtmFlag, appRestarting;
    /**
     * Holds every visible ticket as one OrderHeaderView followed by one OrderItemView per item;
     * updateScreen finds a ticket's views by matching the ticket ID against each child's tag.
     */
    public VerticalFlowLayout flowContainer;
    CustomHorizontalScrollView hsvw, hsvwbtm;
    Display presentationDisplay;
    byte udpbuf[] = new byte[50];
    LinearLayout layout1, header1layout, layout2, header2layout, layout3, header3layout, layout4, header4layout, layout5,
            header5layout, layout6, header6layout, layout7, header7layout, layout8, header8layout, layout9, header9layout, layout10,
            header10layout, header1layoutbtm, header2layoutbtm, header3layoutbtm, header4layoutbtm, header5layoutbtm,
            header6layoutbtm, header7layoutbtm, header8layoutbtm, header9layoutbtm, header10layoutbtm;
    TextView currentOrdersTop, currentOrdersBtm, totalOrders, presentationTitle, presentationVersion, presentationTitleBtm;
    public int maxLineWidth, maxLineCount, screenID;
    /**
     * Device rows read from the database by getKDSScreens and getPrinters, rebuilt from scratch on
     * each call.
     */
    ArrayList<Device> kds, printers;
    int height, width, buttonWidth;
    int recallNumber = 0;
    public boolean refreshPressed = false;
    public ArrayList<Screen> mostRecentBumped = new ArrayList<Screen>();
    public ArrayList<Screen> mostRecentBumpedbtm = new ArrayList<Screen>();
    int ScreenIndex = 0;
    long id = 0;
    final Handler handler = new Handler();
    // Google Play Location Services
    private GoogleApiClient mGoogleApiClient;
    /**
     * Built in onConnected once a location permission is held.
     */
    private LocationRequest mLocationRequest;
    ExecutorService executor;
    ExecutorService kdsexecutor;

    /**
     * Scrolls hsvw according to which order-detail view was tapped; which view IDs take part
     * shifts by one depending on whether five panels are configured.
     */
    private View.OnClickListener handleOrderDetailClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int pgWidth = v.getWidth();
            int panels = KdsApplication.KitVideo.getNoPanels();
            int scrollPosit;
            // With five panels orderDetail4 jumps five view widths to the right (a 300 px wide
            // view scrolls to x = 1500), orderDetail5 goes fully right and orderDetail6 fully
            // left; with any other panel count orderDetail3, 4 and 5 take those roles.
            if (panels == 5) {
                switch (v.getId()) {
                    case R.id.orderDetail4:
                        scrollPosit = pgWidth * 5;
                        hsvw.scrollTo(scrollPosit, 0);
                        break;
                    case R.id.orderDetail5:
                        if (panels == 4) {
                            break;
                        }
                        hsvw.fullRight();
                        break;
                    case R.id.orderDetail6:
                        hsvw.fullLeft();
                        break;
                }
            } else {
                switch (v.getId()) {
                    case R.id.orderDetail3:
                        scrollPosit = pgWidth * 5;
                        hsvw.scrollTo(scrollPosit, 0);
                        break;
                    case R.id.orderDetail4:
                        hsvw.fullRight();
                        break;
                    case R.id.orderDetail5:
                        hsvw.fullLeft();
                        break;
                }
            }
        }
    };

    /**
     * Called when the Play services client connects. Without either location permission it asks
     * for fine location with request code 1 and stops there; otherwise it subscribes this activity
     * to fused location updates, which arrive at onLocationChanged.
     */
    @Override
    public void onConnected(Bundle bundle) {

        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        } else {
            mLocationRequest = LocationRequest.create();
            mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            mLocationRequest.setInterval(30 * (60 * 1000)); // 30 minute in milliseconds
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
     * Stores each non-null fix as latitude and longitude strings in the private
     * LocationPreferences file, overwriting the previous fix; commit writes synchronously on the
     * calling thread.
     */
    @Override
    public void onLocationChanged(Location location) {
        if (location != null) {
            SharedPreferences LocPref = getSharedPreferences("LocationPreferences", MODE_PRIVATE);
            SharedPreferences.Editor editor = LocPref.edit();
            editor.putString("Latitude", Double.toString(location.getLatitude()));
            editor.putString("Longitude", Double.toString(location.getLongitude()));
            editor.commit();
        }
    }

    /**
     * Start-up whose order matters: KitVideo is created before loadDeviceInformation fills it from
     * the database. Both come before setTabletContentView, which sizes the flow container from
     * KitVideo's display width, and before the POS-type check that decides whether the network
     * listeners start.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // permitAll lifts StrictMode checks for this thread, so disk and network calls made on the
        // main thread, such as the count query inside setMainTitle, are not flagged.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        bUsingMessaging = false;
        messagingStatus = "";


        executor = Executors.newSingleThreadExecutor();
        kdsexecutor = Executors.newSingleThreadExecutor();
        // Each change of mIntValueModel, which onNotice increments, rebuilds screenArray from the
        // database.
        mIntValueModel.setListener(new IntChanged.IntValueStoreListener() {
            @Override
            public void onValueChanged(int newValue) {
                postDataToSCREENTRAN();
            }
        });

        // Created first because loadDeviceInformation and most later steps read or write
        // KdsApplication.KitVideo.
        KdsApplication.KitVideo = new VideoConf(this);
        try {
            // Opens and closes the database once at start-up; a failure here is ignored and later
            // database calls go ahead regardless.
            db = new DBAdapter();
            db.getInstance().openDatabase();
            DBAdapter.getInstance().closeDatabase();
        } catch (Exception er) {

        }

        // On a missing or unreadable device row this repairs the table and starts SplashScreen,
        // but onCreate still carries on with the steps below.
        loadDeviceInformation();
        exitflag = false;
        kitchenTransFlag = false;
        kitchenTransBtmFlag = false;
        appRestarting = false;
        app = ((KdsApplication) getApplicationContext());

        if (INSTANCE == null)
            INSTANCE = this;

        // to centralize, set the application version
        try {
            // This local pi is a PackageInfo and hides the PendingIntent field of the same name
            // only inside this try block; a failed lookup falls back to the fixed version label.
            PackageInfo pi = getPackageManager().getPackageInfo("com.solderia.kds", 0);
            sAppVer = pi.versionName;
        } catch (Exception ex) {
            sAppVer = "KDS 1.x";
        }

        gson = new GsonBuilder().serializeNulls().create();
        itemattr = new Itemattrib();
        // Inflates flow_activity and sets flowContainer, which updateScreen and the add and recall
        // methods rely on.
        setTabletContentView();
        // Schedules KdsServerService to run 30 seconds from now and then every 15 minutes.
        startAlarm();

        // Network listeners and device lists are set up only for the USE_BOTH, USE_WITHOUT_BOH and
        // USE_AS_PRINTER POS types; for the others us, ts and ts9101 stay null, which stopServers
        // allows for.
        if (KdsApplication.KitVideo.getPosType() == DBAdapter.USE_BOTH || KdsApplication.KitVideo.getPosType() == DBAdapter.USE_WITHOUT_BOH || KdsApplication.KitVideo.getPosType() == DBAdapter.USE_AS_PRINTER) {
            getKDSScreens();
            getPrinters();
            startTcp();
            startUdp();
        }

        try {
            // Looks up the platform action-bar title view by name to apply a bundled font; if that
            // ID is not found, findViewById yields null and the resulting exception is swallowed,
            // leaving the default font.
            int titleId = getResources().getIdentifier("action_bar_title", "id", "android");
            TextView titleView = (TextView) findViewById(titleId);
            Typeface tf = null;
            tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf");
            titleView.setTypeface(tf);
        } catch (Exception e) {

        }
        // Shows the help dialog at start unless the user chose Disable on Start.
        checkIfNeedToShowHelpDocument();

        // The client is built only when Play services report SUCCESS; onStart and onStop repeat
        // the same check before connecting or disconnecting it.
        if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS) {
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
        }
    }

    @Subscribe
    public void onEventMainThread(TicketEvent event) {
        updateScreen(event);
    }

    /**
     * Applies one TicketEvent to flowContainer; synchronized so that events posted from several
     * threads are applied one at a time. Whatever the type, the window title is refreshed
     * afterwards with the open ticket count.
     */
    public synchronized void updateScreen(TicketEvent event) {
        Log.i("Update", "Started " + event.ticketID + " Event Type: " + event.type);
        switch (event.type) {
            //New Ticket
            case TicketEvent.NEW_ORDER:
                // Reads the ticket back from the database and queues the view work to the UI
                // thread, because this case is reached from the background parse task.
                final Screen screen = getPOSTrans(event.ticketID, false);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        addOrderToScreen(screen, flowContainer);
                    }
                });

                break;
            //Bump Ticket
            case TicketEvent.BUMPED:
                // Marks the ticket bumped in the database and trims old bumped rows before its
                // views are removed below.
                BumpOrderToDb(event.ticketID);
                // A ticket occupies several consecutive children, its header and each item, whose
                // tags all contain the ticket ID as text.
                for (int i = 0; i < flowContainer.getChildCount(); i++) {

                    View child = flowContainer.getChildAt(i);
                    Log.i("Get Tag", String.valueOf(child.getTag()));
                    if (String.valueOf(child.getTag()).contains(String.valueOf(event.ticketID))) {

                        Log.i("Child", "Found");
                        flowContainer.removeView(child);
                        // Steps back after a removal because the next child shifts into index i;
                        // with children [header, item1, item2] all matching, each pass removes
                        // index 0.
                        i--;

                    }
                }
                break;
            //Recall Ticket
            case TicketEvent.RECALLED:
                // Stamps the recall time, rereads the ticket and inserts it at the top of the flow
                // on the UI thread through recallOrderToScreen.
                db.updateRecalledTimePOSTRANS(System.currentTimeMillis(), (event.ticketID));
                final Screen recallScreen = getPOSTrans(event.ticketID, false);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        recallOrderToScreen(recallScreen, flowContainer);
                    }
                });
                break;
            //Refresh Orders
            case TicketEvent.RESET_SCREEN:

                // Full rebuild: clears all views and re-adds each open ticket from getAllPOSTrans
                // in cursor order. Posted by onResume and by the Refresh menu item.
                try {
                    flowContainer.removeAllViews();
                } catch (Exception error) {

                }

                ArrayList<Screen> screens = getAllPOSTrans();

                for (int i = 0; i < screens.size(); i++) {

                    addOrderToScreen(screens.get(i), flowContainer);

                }
                break;

            //Color Change Ticket
            case TicketEvent.UPDATE_BACKGROUND:

                // Repaints the item views of the matching ticket, each repaint queued to the UI
                // thread.
                for (int i = 0; i < flowContainer.getChildCount(); i++) {
                    final TicketEvent currentEvent = event;
                    try {
                        // A child that is not an OrderItemView throws ClassCastException here,
                        // which the empty catch skips, so only item views get recoloured.
                        final OrderItemView child = (OrderItemView) flowContainer.getChildAt(i);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (String.valueOf(child.getTag()).contains(String.valueOf(currentEvent.ticketID))) {
                                    child.setTextViewBackgroundColor();
                                }
                            }
                        });
                    } catch (Exception error) {

                    }

                }
                break;
        }

        Log.i("Update", "Completed");
        // Runs for every event type; a failure while updating the title is ignored.
        try {
            setMainTitle();
        } catch (Exception e) {

        }
    }

    /**
     * Builds the Screen for one ticket from the open query (bumped false) or the bumped query
     * (bumped true). Only DBAdapter.SQUARE rows produce content; for another pos, or an empty
     * cursor, the blank Screen created up front is returned. Returns null when opening the
     * database fails.
     */
    private synchronized Screen getPOSTrans(long ticketID, boolean bumped){
        Log.i("get pos trans","CALLED");
        long timeBump;
        String timeStore, timeOrder;
        int btm, pos = 0;
        Cursor cpos = null;
        Screen newScreen = new Screen();

        try {

            SQLiteDatabase mDatabase = DBAdapter.getInstance().openDatabase();

            try {
                if(bumped){
                    cpos = db.getBumpedPOSTrans(mDatabase, ticketID);
                }
                else{
                    cpos = db.getPOSTrans(mDatabase, ticketID);
                }

                // Only the first row of the cursor is read.
                if (cpos.moveToFirst()) {
                        pos = cpos.getInt(cpos.getColumnIndex("pos"));
                        ticketID = cpos.getLong(cpos.getColumnIndexOrThrow("ticketID"));
                        timeStore = cpos.getString(cpos.getColumnIndex("timeStore"));
                        timeOrder = cpos.getString(cpos.getColumnIndex("timeOrder"));
                        timeBump = cpos.getLong(cpos.getColumnIndex("timeBump"));
                        btm = cpos.getInt(cpos.getColumnIndex("btm"));
                        if (pos == DBAdapter.SQUARE) {
                            ArrayList<Screen> squareScreens = getSquareOrder(ticketID, pos, timeOrder, timeBump, btm);
                            if (squareScreens.size() > 0) {
                                // Each pass overwrites newScreen, so the last Screen from
                                // getSquareOrder is the one returned.
                                for (int i = 0; i < squareScreens.size(); i++) {
                                    newScreen = squareScreens.get(i);
                                }
                            }
                        }
                }
            } catch (Exception err) {
                // When reading or building fails, the ticket is deleted through the ALOHA or
                // SQUARE delete matching the pos read so far; other pos values, and a ticket ID of
                // 0, delete nothing.
                if (ticketID != 0) {
                    try {
                        if (pos == DBAdapter.ALOHA) {
                            db.deletePosTranRecordbyTicketID_ALOHA(ticketID);
                        } else if ( pos == DBAdapter.SQUARE) {
                            db.deletePosTranRecordbyTicketID_SQUARE(ticketID);
                        }
                    } catch (Exception ex) {
                    }
                }
            }

            if (cpos != null) {
                cpos.close();
            }
        } catch (Exception e2) {
            e2.printStackTrace();
            return null;
        }
        DBAdapter.getInstance().closeDatabase();
        return newScreen;

    }

    /**
     * Collects Screens for all open tickets in cursor order. Only DBAdapter.SQUARE rows
     * contribute, each possibly yielding several Screens from getSquareOrder; rows for other POS
     * types are skipped.
     */
    private synchronized ArrayList<Screen> getAllPOSTrans(){
        Log.i("get all postrans", "CALLED");
        long ticketID = 0, timeBump;
        String timeStore, timeOrder;
        int btm, pos = 0;
        Cursor cpos = null;
        ArrayList<Screen> newScreenArray = new ArrayList<Screen>();
        try {

            SQLiteDatabase mDatabase = DBAdapter.getInstance().openDatabase();

            try {
                cpos = db.getAllPOSTrans(mDatabase);
                // The first row is handled inside the try so that a bad first record can be
                // deleted; the remaining rows are read in the loop further down.
                if (cpos.moveToFirst()) {
                        pos = cpos.getInt(cpos.getColumnIndex("pos"));
                        ticketID = cpos.getLong(cpos.getColumnIndexOrThrow("ticketID"));
                        timeStore = cpos.getString(cpos.getColumnIndex("timeStore"));
                        timeOrder = cpos.getString(cpos.getColumnIndex("timeOrder"));
                        timeBump = cpos.getLong(cpos.getColumnIndex("timeBump"));
                        btm = cpos.getInt(cpos.getColumnIndex("btm"));
                            if (pos == DBAdapter.SQUARE) {
                                ArrayList<Screen> squareScreens = getSquareOrder(ticketID, pos, timeOrder, timeBump, btm);
                                if (squareScreens.size() > 0) {
                                    for (int i = 0; i < squareScreens.size(); i++) {
                                        newScreenArray.add(squareScreens.get(i));
                                    }
                                }
                            }
                }
            } catch (Exception err) {
                // A failure on the first row deletes that ticket's records by pos, and scanning
                // still continues with the next row.
                if (ticketID != 0) {
                    try {
                        if (pos == DBAdapter.ALOHA) {
                            db.deletePosTranRecordbyTicketID_ALOHA(ticketID);
                        } else if ( pos == DBAdapter.SQUARE) {
                            db.deletePosTranRecordbyTicketID_SQUARE(ticketID);
                        }
                    } catch (Exception ex) {
                    }
                }
            }

            // moveToNext continues from wherever the cursor stands; an exception inside this loop
            // ends the scan but keeps the Screens already collected.
            if (cpos != null) {
                while (cpos.moveToNext()) {
                        pos = cpos.getInt(cpos.getColumnIndex("pos"));
                        ticketID = cpos.getLong(cpos.getColumnIndexOrThrow("ticketID"));
                        timeStore = cpos.getString(cpos.getColumnIndex("timeStore"));
                        timeOrder = cpos.getString(cpos.getColumnIndex("timeOrder"));
                        timeBump = cpos.getLong(cpos.getColumnIndex("timeBump"));
                        btm = cpos.getInt(cpos.getColumnIndex("btm"));
                            if (pos == DBAdapter.SQUARE) {
                                ArrayList<Screen> squareScreens = getSquareOrder(ticketID, pos, timeOrder, timeBump, btm);
                                if (squareScreens.size() > 0) {
                                    for (int i = 0; i < squareScreens.size(); i++) {
                                        newScreenArray.add(squareScreens.get(i));
                                    }
                                }
                            }
                }
                cpos.close();
            }
        } catch (Exception e2) {
        }
        DBAdapter.getInstance().closeDatabase();
        return newScreenArray;

    }


    /**
     * Appends a ticket at the end of the flow: one OrderHeaderView, then one OrderItemView per
     * entry in screen.items, each built with the current KitVideo name size and timing settings.
     */
    public void addOrderToScreen(Screen screen, VerticalFlowLayout container) {

        int nameSize = KdsApplication.KitVideo.getFlowNameSize();
        int maxTime = KdsApplication.KitVideo.getCautionTimeSeconds(), lateTime = KdsApplication.KitVideo.getLateTimeSeconds();
        int dtCautionTime = KdsApplication.KitVideo.getDTCautionTimeSeconds(), dtLateTime = KdsApplication.KitVideo.getDTLateTimeSeconds();

        OrderHeaderView ohv = new OrderHeaderView(this, null, 0, screen, nameSize, maxTime, lateTime, dtCautionTime, dtLateTime);

        ohv.setTicketLocation(1);
        ohv.setChronOnTicketListener();
        // Each view is a fifth of the display width whatever the panel setting; a 1920 px wide
        // display gives 384 px views.
        int width = KdsApplication.KitVideo.getDisplayWidth() / 5;
        container.addView(ohv, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));

        for (int i = 0; i < screen.items.size(); i++) {
            OrderItemView oiv = new OrderItemView(this, null, 0, screen, i, itemattr, KdsApplication.KitVideo.getFlowNameSize(), KdsApplication.KitVideo.getCautionTimeSeconds(), KdsApplication.KitVideo.getLateTimeSeconds(), KdsApplication.KitVideo.getDTCautionTimeSeconds(), KdsApplication.KitVideo.getDTLateTimeSeconds());
            width = KdsApplication.KitVideo.getDisplayWidth() / 5;
            container.addView(oiv, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * Like addOrderToScreen but inserts at the front: count starts at 0 and grows by one per view,
     * so the header lands at index 0, the items follow it in order, and older tickets move down.
     */
    public void recallOrderToScreen(Screen screen, VerticalFlowLayout container) {
        int count = 0;

        OrderHeaderView ohv = new OrderHeaderView(this, null, 0, screen, KdsApplication.KitVideo.getFlowNameSize(), KdsApplication.KitVideo.getCautionTimeSeconds(), KdsApplication.KitVideo.getLateTimeSeconds(), KdsApplication.KitVideo.getDTCautionTimeSeconds(), KdsApplication.KitVideo.getDTLateTimeSeconds());
        ohv.setTicketLocation(1);
        ohv.setChronOnTicketListener();
        int width = KdsApplication.KitVideo.getDisplayWidth() / 5;
        container.addView(ohv, count, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
        count++;

        for (int i = 0; i < screen.items.size(); i++) {
            OrderItemView oiv = new OrderItemView(this, null, 0, screen, i, itemattr, KdsApplication.KitVideo.getFlowNameSize(), KdsApplication.KitVideo.getCautionTimeSeconds(), KdsApplication.KitVideo.getLateTimeSeconds(), KdsApplication.KitVideo.getDTCautionTimeSeconds(), KdsApplication.KitVideo.getDTLateTimeSeconds());
            int width2 = KdsApplication.KitVideo.getDisplayWidth() / 5;
            container.addView(oiv, count, new ViewGroup.LayoutParams(width2, ViewGroup.LayoutParams.WRAP_CONTENT));
            count++;
        }
    }

    /**
     * Rebuilds kds from the database. The first row is read unconditionally, so on an empty result
     * the read throws, the catch ends the scan and kds stays empty.
     */
    public void getKDSScreens() {
        kds = new ArrayList<Device>();
        SQLiteDatabase mDatabase = db.getInstance().openDatabase();

        try {
            Cursor cpos = db.getAllKDS(mDatabase);
            cpos.moveToFirst();
            Device device = new Device();
            device.id = cpos.getInt(cpos.getColumnIndex("_id"));
            device.deviceIP = cpos.getString(cpos.getColumnIndex("deviceIP"));
            device.deviceName = cpos.getString(cpos.getColumnIndex("deviceName"));
            device.deviceType = cpos.getInt(cpos.getColumnIndex("deviceType"));
            kds.add(device);
            while (cpos.moveToNext()) {
                Device newDevice = new Device();
                newDevice.id = cpos.getInt(cpos.getColumnIndex("_id"));
                newDevice.deviceIP = cpos.getString(cpos.getColumnIndex("deviceIP"));
                newDevice.deviceName = cpos.getString(cpos.getColumnIndex("deviceName"));
                newDevice.deviceType = cpos.getInt(cpos.getColumnIndex("deviceType"));
                kds.add(newDevice);

            }
        } catch (Exception err) {
        }
        DBAdapter.getInstance().closeDatabase();
    }

    /**
     * Rebuilds printers from two queries in turn; each has its own try, so a failing or empty
     * first query still lets the second add its rows.
     */
    public void getPrinters() {
        printers = new ArrayList<Device>();
        SQLiteDatabase mDatabase = db.getInstance().openDatabase();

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
                Device newDevice = new Device();
                newDevice.id = cpos.getInt(cpos.getColumnIndex("_id"));
                newDevice.deviceIP = cpos.getString(cpos.getColumnIndex("deviceIP"));
                newDevice.deviceName = cpos.getString(cpos.getColumnIndex("deviceName"));
                newDevice.deviceType = cpos.getInt(cpos.getColumnIndex("deviceType"));
                printers.add(newDevice);

            }
        } catch (Exception err) {
        }

        // Rows from this second query are appended after those of the first.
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
                Device newDevice = new Device();
                newDevice.id = cpos.getInt(cpos.getColumnIndex("_id"));
                newDevice.deviceIP = cpos.getString(cpos.getColumnIndex("deviceIP"));
                newDevice.deviceName = cpos.getString(cpos.getColumnIndex("deviceName"));
                newDevice.deviceType = cpos.getInt(cpos.getColumnIndex("deviceType"));
                printers.add(newDevice);

            }
        } catch (Exception err) {
        }
        DBAdapter.getInstance().closeDatabase();
    }



    /**
     * Pairs with onResume: stops event delivery and unregisters the receivers registered there,
     * except newOrder, which onStop unregisters.
     */
    @Override
    protected void onPause() {
        super.onPause();
        bus.unregister(this);
        exitflag = true;
        LocalBroadcastManager.getInstance(this).unregisterReceiver(onNotice);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(signIn);
        unregisterReceiver(toastMessage);
        unregisterReceiver(mConnectivityReceiver);
    }

    /**
     * Unregisters newOrder and disconnects the location client, under the same Play services check
     * used when the client was built.
     */
    @Override
    protected void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(newOrder);

        try {
            if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS) {
                mGoogleApiClient.disconnect();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Connects the location client when Play services are available; onConnected follows once the
     * connection is up.
     */
    @Override
    public void onStart() {
        super.onStart();
        exitflag = false;
        try {
            if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS) {
                mGoogleApiClient.connect();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Registers for events and broadcasts and then, unless a settings change is restarting the
     * app, refreshes the title and posts RESET_SCREEN so the flow is rebuilt from the database.
     */
    @Override
    public void onResume() {
        super.onResume();
        bus.register(this);
        lastBump = 0;
        LocalBroadcastManager.getInstance(this).registerReceiver(newOrder, new IntentFilter(NEW_ORDER));
        LocalBroadcastManager.getInstance(this).registerReceiver(signIn, new IntentFilter(SIGN_IN_EVENT));
        registerReceiver(mConnectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        exitflag = false;
        // appRestarting is set by onActivityResult, which runs before this onResume, just before
        // the activity finishes for a restart, so no rebuild is done for a screen about to close.
        if (!appRestarting) {
            setMainTitle();
            bus.post(new TicketEvent(System.currentTimeMillis(), TicketEvent.RESET_SCREEN));
        }
        registerReceiver(toastMessage, new IntentFilter(TOAST_MESSAGE));
    }

    /**
     * Stops the network listeners when the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        stopServers();
    }

    //stop tcpudp servers on destroy
    public void stopServers() {
        // Detaches this activity from each server that exists and stops it; the null checks cover
        // POS types for which onCreate started none.
        if (ts != null) {
            ts.removeTcpServerListener(this);
            ts.stop(); // stop server before exiting
        }
        if (ts9101 != null) {
            ts9101.removeTcpServerListener(this);
            ts9101.stop(); // stop server before exiting
        }
        if (us != null) {
            us.removeUdpServerListener(this);
            us.stop(); // stop server before exiting
        }
    }

    /**
     * Both branches end with a fresh server on port 22222 registered to this activity; an existing
     * one is first detached and stopped so the old and new servers do not both stay registered.
     */
    public void startUdp() {
        if (us != null) {
            us.removeUdpServerListener(this);
            us.stop();
            us = new UdpServer();
            int port = 22222;
            us.setPort(port);
            us.addUdpServerListener(this);
            us.start();
        } else {
            us = new UdpServer();
            int port = 22222;
            us.setPort(port);
            us.addUdpServerListener(this);
            us.start();
        }
    }

    /**
     * Starts two TCP listeners, 9100 for ticket data with status replies and 9101 for status-only
     * queries, each replacing and stopping any previous instance; both report to socketReceived,
     * which tells them apart by local port.
     */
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
        int tcpport9101 = 9101;
        if (ts9101 != null) {
            ts9101.removeTcpServerListener(this);
            ts9101.stop();
        }
        ts9101 = new TcpServer();
        ts9101.setPort(tcpport9101);
        ts9101.setExecutor(null);
        ts9101.addTcpServerListener(this);
        ts9101.start();
    }

    /**
     * Answers each UDP datagram with a network-information payload built by UdpResponse from this
     * screen's IP, a fixed netmask and gateway, and its MAC ID.
     */
    @Override
    public void packetReceived(UdpServer.Event evt) {
        Log.i("UDP", "Received");
        try {
            UdpResponse star = new UdpResponse();

            byte[] data = star.SetNetworkandGetData(app.KitVideo.getScreenIP(), "255.255.255.0", "192.0.0.1", app.KitVideo.getmacID());
            StringBuilder sb = new StringBuilder();
            for (byte b : data) {
                sb.append(String.format("%02X", b));
            }

            DatagramPacket pack = evt.getPacket();

            // reply to the sender with the network data
            DatagramPacket dp = new DatagramPacket(data, data.length, pack.getSocketAddress());
            // The reply goes back to the sender's socket address through the event that delivered
            // the request.
            evt.send(dp);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    public static ArrayList<ReceiveStatus> receivedStatus = new ArrayList<>();


    /**
     * Handles one TCP connection from start to close. On 9100 it replies to each chunk with status
     * bytes while collecting all bytes, then, once the client closes, parses the whole buffer as
     * tickets in AsyncParseSquareOrder. On 9101 it answers every read with the reply chosen by the
     * client's DeviceCommunication entry.
     */
    @Override
    public void socketReceived(TcpServer.Event evt) {
        String logText = "";


        Socket socket = evt.getSocket();
        // This InetAddress text form is also the key into receiveOrders.
        String ipAddress = socket.getInetAddress().toString();
        int port = socket.getLocalPort();
        try {
            //Set the IP and port as the log text.
            logText = "IP: " + ipAddress + ":" + port;

            InputStream in;
            OutputStream os;
            ArrayList<ByteArrayOutputStream> streams = new ArrayList<>();
            ByteArrayOutputStream chunk;


            // Any local port other than 9101 takes the ticket path.
            if (socket.getLocalPort() != 9101) {
                try {
                    Log.i(logText, "Opened");
                    os = socket.getOutputStream();

                    boolean statusReset = false;

                    DeviceCommunication currentStatus = null;

                    // Starts each connection with a fresh DeviceCommunication for this IP,
                    // replacing each existing entry for the IP in place, or appending one when
                    // there is none.
                    for (int i = 0; i < receiveOrders.size(); i++) {
                        if (receiveOrders.get(i).ipAddress.contentEquals(socket.getInetAddress().toString())) {
                            currentStatus = new DeviceCommunication(socket.getInetAddress().toString());
                            receiveOrders.set(i, currentStatus);
                            statusReset = true;
                            Log.i(logText + " Status", "Set");
                        }
                    }
                    if (!statusReset) {
                        currentStatus = new DeviceCommunication(socket.getInetAddress().toString());
                        receiveOrders.add(currentStatus);
                    }


                    //Get the InputStream for the socket we received.
                    in = socket.getInputStream();
                    //Initialize the ByteArrayOutputstream.
                    ByteArrayOutputStream buffer = new ByteArrayOutputStream();

                    //Initialize the data array to be 16kB in size.
                    byte data[] = new byte[16384];

                    //Create a variable to hold the number of bytes read during the read.
                    int nRead;
                    // Remembers, across the chunks of this connection, that the
                    // initialize-processing command has been seen, so a later chunk carrying only
                    // the print-data command counts as completion.
                    boolean processingInitialized = false;

                    //Start reading data from the InputStream if there is data to be read.
                    while ((nRead = in.read(data, 0, data.length)) >= 0) {

                        // buffer accumulates the whole transmission for parsing after the loop,
                        // while chunk holds just this read for command matching. The loop runs
                        // until read returns -1 when the client closes its side.
                        buffer.write(data, 0, nRead);

                        chunk = new ByteArrayOutputStream();
                        chunk.write(data, 0, nRead);

                        // Command matching uses the hex text of this read alone, not the
                        // accumulated buffer.
                        String chunkHex = VideoConf.hexEncode(chunk.toByteArray());

                        Log.i(logText + " Hex", chunkHex);

                        // A chunk ends a print job when it carries the print-data command and
                        // either processing was initialized earlier on this connection, or the
                        // same chunk also carries the initialize-processing command, or it also
                        // carries the end command.
                        if ((chunkHex.contains(printDataCommand) && processingInitialized) || (chunkHex.contains(printDataCommand) && chunkHex.contains(initializeProcessingCommand)) ||
                                (chunkHex.contains(endCommand) && chunkHex.contains(printDataCommand))) {

                            Log.i("Tcp Server", "\nUpdate Status to Completed!\n");
                            // Marks this IP's entry COMPLETE and writes it back into
                            // receiveOrders, where 9101 connections from the same IP look it up.
                            currentStatus.status = DeviceCommunication.COMPLETE;
                            for (int i = 0; i < receiveOrders.size(); i++) {
                                if (receiveOrders.get(i).ipAddress.contentEquals(socket.getInetAddress().toString())) {
                                    receiveOrders.set(i, currentStatus);
                                    Log.i(logText + " Status", "Updated");
                                }
                            }
                            // Waits 300 ms before replying, then sends STATUS_2 and, 20 ms later,
                            // STATUS_4, flushing each write.
                            try {
                                Log.i(logText + " Sleep 1", "Before Sleep");
                                Thread.sleep(300);
                            } catch (Exception errr) {
                                Log.e("Sleep 1", String.valueOf(errr.getLocalizedMessage()));
                            }
                            os.write(STATUS_2);
                            os.flush();

                            try {
                                Thread.sleep(20);
                            } catch (Exception ex3) {

                            }

                            os.write(STATUS_4);
                            os.flush();
                        } else {
                            // Only a chunk that is not a completion sets the flag when it carries
                            // the initialize-processing command.
                            if (chunkHex.contains(initializeProcessingCommand)) {
                                processingInitialized = true;
                            }
                            // DeviceCommunication chooses zero or more hex replies for this chunk;
                            // each is converted to bytes and written in order.
                            List<String> responses = currentStatus.getTcpResponse(chunkHex);
                            if (responses != null) {
                                if (responses.size() > 0) {

                                    for (int j = 0; j < responses.size(); j++) {

                                        // When the chunk contains the inquire-status command, the
                                        // entry is set to PROCESSING before each reply is written;
                                        // repeating the check per reply leaves the same state.
                                        if (chunkHex.contains(inquireStatusCommand)) {

                                            Log.i("Tcp Server", "Update Status to Processing!");
                                            currentStatus.status = DeviceCommunication.PROCESSING;
                                            for (int i = 0; i < receiveOrders.size(); i++) {
                                                if (receiveOrders.get(i).ipAddress.contentEquals(socket.getInetAddress().toString())) {
                                                    receiveOrders.set(i, currentStatus);
                                                    Log.i(logText + " Status", "Updated");
                                                }
                                            }
                                        }

                                        os.write(hexStringToByteArray(responses.get(j)));
                                        os.flush();
                                    }
                                } else {

                                    // No reply chosen: STATUS_4 is sent instead, both for an empty
                                    // list and for null.
                                    os.write(STATUS_4);
                                    os.flush();
                                }
                            } else {

                                os.write(STATUS_4);
                                os.flush();
                            }
                        }
                    }

                    // Only a non-empty transmission is parsed; streams holds at most this one
                    // buffer.
                    if (buffer.size() > 0) {
                        streams.add(buffer);
                    }

                    // Logs the raw ticket text and parses it off the calling thread in
                    // AsyncParseSquareOrder, which stores the orders and posts NEW_ORDER events.
                    for (int k = 0; k < streams.size(); k++) {
                        Log.i(logText, new String(streams.get(k).toByteArray(), "UTF-8"));
                        AsyncParseSquareOrder parseSquare = new AsyncParseSquareOrder();
                        parseSquare.execute(streams.get(k).toByteArray());
                    }

                } catch (IOException e2) {
                    e2.printStackTrace();
                }
                finally {
                    // The socket is closed here and again in the outer finally; closing an already
                    // closed Socket has no effect.
                    try {
                        socket.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // Port 9101: replies use this IP's entry from receiveOrders, or a new
                // DeviceCommunication that is not added to the list when the IP is unknown.
                try {
                    Log.i(logText + " Connection:", receiveOrders.toString());
                    DeviceCommunication currentStatus = DeviceCommunication.findCurrentStatusForIpAddress(socket.getInetAddress().toString(), receiveOrders);
                    if (currentStatus == null) {
                        currentStatus = new DeviceCommunication(socket.getInetAddress().toString());
                    }

                    os = socket.getOutputStream();
                    in = socket.getInputStream();

                    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                    byte data[] = new byte[1024];
                    int nRead;

                    // Every read, whatever its content, is answered with one reply from
                    // getTcpResponse9101; the loop ends when the client closes, and any error
                    // quietly ends the exchange.
                    while ((nRead = in.read(data, 0, data.length)) != -1) {
                        String response = currentStatus.getTcpResponse9101();
                        os.write(hexStringToByteArray(response));
                        os.flush();
                    }
                } catch (Exception error) {

                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e("TCP E: " + ipAddress, String.valueOf(ex.getLocalizedMessage()));
        } finally {
            // Closes the socket on every path, including errors raised before the port branch.
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
                Log.e("TCP E: " + ipAddress, String.valueOf(e.getLocalizedMessage()));
            }
        }
    }

    /**
     * Writes a status reply to a client stream and logs it as hex before and after; write failures
     * are logged rather than thrown, and the stream is not flushed here.
     */
    public static void printerResponse(String ipAddress, OutputStream os, byte[] status) {

        try {
            Log.i(ipAddress + " Send Packet", VideoConf.hexEncode(status));
            os.write(status);
            Log.i(ipAddress + " Packet Sent", VideoConf.hexEncode(status));
        } catch (Exception error) {
            Log.i(ipAddress + " Send Packet", String.valueOf(error.getLocalizedMessage()));
        }
    }

    /**
     * Turns a string of hex digit pairs into bytes, two characters per byte: "0aff" becomes {0x0A,
     * (byte) 0xFF}, that is {10, -1}. The length must be even, because with an odd length
     * charAt(i+1) throws on the last pair.
     */
    public static byte[] hexStringToByteArray(String s) {
        int len = s.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                    + Character.digit(s.charAt(i+1), 16));
        }
        return data;
    }
    /**
     * Asks PostOrderIntentService to run its Ping job, started through the application object.
     */
    public void sendPing() {
        Intent newIntent = new Intent(FlowActivity.this, PostOrderIntentService.class);
        newIntent.putExtra("PostOrderType", "Ping");
        app.startService(newIntent);
    }

    /**
     * Maps the current Wi-Fi RSSI onto 100 levels, so the result runs from 0 to 99; -1 means the
     * level could not be read.
     */
    public static int getSignalStrength() {
        int level = -1;
        try {
            WifiManager wifiMan = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
            int numberOfLevels = 100;
            WifiInfo wifiInfo = wifiMan.getConnectionInfo();
            level = WifiManager.calculateSignalLevel(wifiInfo.getRssi(), numberOfLevels);

        } catch (Exception e2) {
        }
        return level;
    }

    /**
     * Registered for connectivity changes between onResume and onPause; each change stores the
     * current state as text through insertPOS_Printer_Data_Record, and any error is ignored.
     */
    private final BroadcastReceiver mConnectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
                NetworkInfo netInfo = cm.getActiveNetworkInfo();
                WifiManager wifiMgr = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
                String networkName = "";
                //if network info is null, the network is not available
                if (netInfo != null && netInfo.isAvailable()) {
                    networkName = "Connected to " + wifiInfo.getSSID();
                } else {
                    networkName = "Not Connected!";
                }

                db.insertPOS_Printer_Data_Record(networkName);
            } catch (Exception e2) {
            }
        }
    };

    /**
     * Shows the broadcast's toast extra for Toast.LENGTH_LONG; registered with the system
     * broadcaster, not the local one, for TOAST_MESSAGE.
     */
    private BroadcastReceiver toastMessage = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String toast = intent.getStringExtra("toast");
            Toast.makeText(FlowActivity.this, toast, Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Handles a to-go order broadcast: increments mIntValueModel, which rebuilds screenArray
     * through the listener set in onCreate, then shows the order text in a dialog. The trans extra
     * must hold a decimal integer, or Integer.valueOf throws before the dialog appears.
     */
    private BroadcastReceiver onNotice = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String order = intent.getStringExtra("order");
            int value = mIntValueModel.getValue();
            ++value;
            mIntValueModel.setValue(value);
            int transNumber = Integer.valueOf(intent.getStringExtra("trans"));


            Dialogs.showToGoOrderDialog(FlowActivity.this, "To Go Order", order, transNumber);

        }
    };

    /**
     * Receiver for NEW_ORDER with an empty body, so updateScreen() broadcasts cause no visible
     * change in this class.
     */
    private BroadcastReceiver newOrder = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };

    /**
     * On a SIGN_IN_EVENT broadcast received while resumed, finishes this activity and starts
     * SignIn.
     */
    private BroadcastReceiver signIn = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            Intent startAct = new Intent(FlowActivity.this, SignIn.class);
            finish();
            startActivity(startAct);
        }
    };
    /**
     * Broadcasts NEW_ORDER locally; in this class only newOrder listens, and its body is empty.
     */
    public void updateScreen() {
        Intent intent = new Intent(NEW_ORDER);
        LocalBroadcastManager broadcaster = LocalBroadcastManager
                .getInstance(this);
        broadcaster.sendBroadcast(intent);
    }

    /**
     * Stores a parsed ticket under DBAdapter.SQUARE: one item row per TicketItem, then the
     * ticket's name row, then the main POSTRANS row with checkTime, currentTime and three zero
     * flags, and finally asks PostOrderIntentService to post it. Called from
     * AsyncParseSquareOrder's background thread.
     */
    public void insertTicketDataIntoDatabaseSquare(ArrayList<TicketItem> items, long ticketID, String ticketName, String termName, String checkTime, String currentTime) {

        DBAdapter.getInstance().openDatabase();

        List<Item> newItems = new ArrayList<Item>();
        for (int x = 0; x < items.size(); x++) {
            TicketItem t = items.get(x);
            db.insertPOSTRANS_ITEMS_SQUARE(ticketID, t.qty, t.item);
            newItems.add(new Item(t));
        }

        db.insertPOSTRANSSquareRecord(ticketID, ticketName, termName);
        // pos DBAdapter.SQUARE is what getPOSTrans, getAllPOSTrans and postDataToSCREENTRAN select
        // on when building Screens.
        db.insertPOSTRANSRecord(DBAdapter.SQUARE, ticketID, checkTime, currentTime, 0, 0, 0);

       // Posting is handed to PostOrderIntentService, keyed by ticketId, after all rows exist.
       Intent newIntent = new Intent(FlowActivity.this, PostOrderIntentService.class);
        newIntent.putExtra("PostOrderType", "PostOrder");
        newIntent.putExtra("ticketId", ticketID);
        app.startService(newIntent);


        DBAdapter.getInstance().closeDatabase();
    }

    public String getHeaderString() {
        return "";
    }

    public String getTimeString() {
        return "";
    }

    /**
     * Returns the text before the first "x", trimmed: "2 x Fries" gives "2". A string without "x"
     * makes indexOf return -1 and substring throw.
     */
    public String getQuantityFromMainItem(String item) {
        int i = item.indexOf("x");
        return item.substring(0, i).trim();
    }

    /**
     * Splits text at line feeds (byte 10). The byte search starts at index 1, and each remainder
     * begins with the line feed it was cut at, so "a\nb\nc" yields "a", "\nb" and "\nc". Byte
     * positions are used as character positions, which line up for single-byte characters.
     */
    public ArrayList<String> getArrayOfLines(String itemString) {

        ArrayList<String> lineList = new ArrayList<String>();
        int rows = getCountOfByteInArray(itemString.getBytes(), 10);

        for (int i = 0; i < rows; i++) {
            int index = findIndexForByte(itemString.getBytes(), 10);
            lineList.add(itemString.substring(0, index));
            itemString = itemString.substring(index);
        }

        lineList.add(itemString);

        return lineList;


    }

    /**
     * Counts occurrences of target from index 1 onwards, so a match at index 0 is not counted: in
     * "\nab\n" only the last line feed counts.
     */
    public int getCountOfByteInArray(byte[] array, int target) {

        int counter = 0;

        for (int i = 1; i < array.length; i++) {
            if (array[i] == target) {
                counter++;
            }
        }

        return counter;
    }


    /**
     * Returns the first index from 1 onwards that holds target, or -1; index 0 is never examined.
     */
    public static int findIndexForByte(byte[] array, int target) {

        for (int i = 1; i < array.length; i++) {
            if (array[i] == target) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Stores a ticket under DBAdapter.LEAF, using currentTime for both time arguments. Only a
     * split presentation display lets the header text choose between the two POSTRANS variants;
     * each branch then writes the same leaf header row and one item row per TicketItem.
     */
    public void insertTicketDataIntoDatabase(ArrayList<TicketItem> items, long ticketID, String ticketNumber, String serverName, String header1, String header2, String header3, String header4, String header5, String header6, String checkTime, String currentTime) {

        DBAdapter.getInstance().openDatabase();
        if (app.KitVideo.getIsPresentationDisplay() && app.KitVideo.getSplitScreen()) {
            if (header1 != null && header2 != null) {
                // Checked case-insensitively: header1 containing "dt" or "togo", or header2
                // containing "togo", passes 1 instead of 0 as the middle of the three trailing
                // flags; a header1 of "DT Lane" qualifies.
                if (header1.toLowerCase(Locale.US).contains("dt") || header1.toLowerCase(Locale.US).contains("togo") || header1.toLowerCase(Locale.US).contains("dt") || header2.toLowerCase(Locale.US).contains("togo")) {
                    db.insertPOSTRANSRecord(DBAdapter.LEAF, ticketID, currentTime, currentTime, 0, 1, 0);
                    db.insertPOSTRANSLeafRecord(ticketID, ticketNumber, serverName, header1, header2, header3, header4, header5, header6);
                    for (int x = 0; x < items.size(); x++) {
                        TicketItem t = items.get(x);
                        db.insertPOSTRANS_ITEMS_LEAF(ticketID, t.qty, t.item);
                    }
                } else {
                    db.insertPOSTRANSRecord(DBAdapter.LEAF, ticketID, currentTime, currentTime, 0, 0, 0);
                    db.insertPOSTRANSLeafRecord(ticketID, ticketNumber, serverName, header1, header2, header3, header4, header5, header6);
                    for (int x = 0; x < items.size(); x++) {
                        TicketItem t = items.get(x);
                        db.insertPOSTRANS_ITEMS_LEAF(ticketID, t.qty, t.item);
                    }
                }
            } else if (header1 != null) {
                // Same test when only header1 is present.
                if (header1.toLowerCase(Locale.US).contains("dt") || header1.toLowerCase(Locale.US).contains("togo") || header1.toLowerCase(Locale.US).contains("dt")) {
                    db.insertPOSTRANSRecord(DBAdapter.LEAF, ticketID, currentTime, currentTime, 0, 1, 0);
                    db.insertPOSTRANSLeafRecord(ticketID, ticketNumber, serverName, header1, header2, header3, header4, header5, header6);
                    for (int x = 0; x < items.size(); x++) {
                        TicketItem t = items.get(x);
                        db.insertPOSTRANS_ITEMS_LEAF(ticketID, t.qty, t.item);
                    }
                } else {
                    db.insertPOSTRANSRecord(DBAdapter.LEAF, ticketID, currentTime, currentTime, 0, 0, 0);
                    db.insertPOSTRANSLeafRecord(ticketID, ticketNumber, serverName, header1, header2, header3, header4, header5, header6);
                    for (int x = 0; x < items.size(); x++) {
                        TicketItem t = items.get(x);
                        db.insertPOSTRANS_ITEMS_LEAF(ticketID, t.qty, t.item);
                    }
                }
            } else {
                // With no header1 the ticket gets the 0 variant.
                db.insertPOSTRANSRecord(DBAdapter.LEAF, ticketID, currentTime, currentTime, 0, 0, 0);
                db.insertPOSTRANSLeafRecord(ticketID, ticketNumber, serverName, header1, header2, header3, header4, header5, header6);
                for (int x = 0; x < items.size(); x++) {
                    TicketItem t = items.get(x);
                    db.insertPOSTRANS_ITEMS_LEAF(ticketID, t.qty, t.item);
                }
            }
        } else {
            db.insertPOSTRANSRecord(DBAdapter.LEAF, ticketID, currentTime, currentTime, 0, 0, 0);
            db.insertPOSTRANSLeafRecord(ticketID, ticketNumber, serverName, header1, header2, header3, header4, header5, header6);
            for (int x = 0; x < items.size(); x++) {
                TicketItem t = items.get(x);
                db.insertPOSTRANS_ITEMS_LEAF(ticketID, t.qty, t.item);
            }
        }
        DBAdapter.getInstance().closeDatabase();
    }

    /**
     * Extracts item lines between startIndex and endIndex, dropping everything up to and including
     * the first blank line ("\n\n"); with none, indexOf gives -1 and the cut starts at offset 1.
     * Each remaining line becomes a TicketItem through parseItem.
     */
    public ArrayList<TicketItem> parseTicketItems(String ticket, int startIndex, int endIndex) {
        ArrayList<TicketItem> items = new ArrayList<TicketItem>();

        String s = ticket.substring(startIndex, endIndex);
        int newIndex = s.indexOf("\n\n") + 2;
        s = s.substring(newIndex);
        String ticketItems[] = s.split("\n");

        for (int i = 0; i < ticketItems.length; i++) {
            ticketItems[i] = ticketItems[i].replace("\n", "");
            TicketItem item = parseItem(ticketItems[i]);
            // Lines whose parsed item text is empty, such as a line of spaces, are dropped.
            if (!item.item.isEmpty()) {
                items.add(item);
            }

        }

        return items;

    }


    /**
     * Splits one item line into quantity and name. A line whose first character is not blank takes
     * everything before the first space as qty: "2 Fries" gives qty "2" and item "Fries". A line
     * starting with a space keeps qty empty, which formatItemNameLeaf then styles as a modifier.
     * An empty line, or a quantity with no following space, makes substring throw.
     */
    public TicketItem parseItem(String s) {
        TicketItem t = new TicketItem();
        String firstChar;
        int qtyLength = 0, itemIndex = 0;
        t.qty = "";

        firstChar = s.substring(0, 1).trim();
        if (!firstChar.isEmpty()) {
            qtyLength = s.indexOf(" ");
            t.qty = s.substring(0, qtyLength);
        }

        String itemText = s.substring(qtyLength);
        itemIndex = getItemIndex(itemText);
        t.item = itemText.substring(itemIndex).trim();

        return t;
    }

    public int getItemIndex(String s) {
        int spaceLength = 0;

        for (int i = 0; i < s.length(); i++) {
            if (s.substring(i, i) != " ") return i;
        }
        return spaceLength;
    }

    /**
     * Returns the text from lineStart up to, not including, the next line feed; with no later line
     * feed indexOf gives -1 and substring throws.
     */
    public String parseLineData(String s, int lineStart) {
        String rest = s.substring(lineStart, s.length());
        int endLine = rest.indexOf("\n");

        return rest.substring(0, endLine);
    }

    /**
     * Returns the non-blank lines of a header section after dropping its first line, but only when
     * more than one line feed remains: "H\nA\nB\n" yields [A, B], while "H\nA\n" yields an empty
     * list.
     */
    public ArrayList<String> getAllHeaderInfo(String ticket, int startIndex, int endIndex) {
        String headerText = ticket.substring(startIndex, endIndex);
        int endLine = headerText.indexOf("\n");
        headerText = headerText.substring(endLine + 1);
        ArrayList<String> headerLines = new ArrayList<String>();
        int count = 0;
        for (int i = 0; i < headerText.length(); i++) {
            if (headerText.charAt(i) == '\n') {
                count++;
            }
        }
        if (count > 1) {
            String lines[] = headerText.split("\n");
            for (int i = 0; i < lines.length; i++) {
                lines[i] = lines[i].replace("\n", "");
                if (lines[i].trim() != "" && !lines[i].trim().isEmpty()) {
                    headerLines.add(lines[i]);
                }
            }
        }
        return headerLines;
    }

    /**
     * Schedules a wake-up alarm that starts KdsServerService with INTENT_ACTION set to ALARMBROAD.
     * A repeated call gets the same PendingIntent for the same intent and request code, and
     * setRepeating replaces that alarm's earlier schedule.
     */
    private void startAlarm() {

        pi = PendingIntent.getService(this, 0, new Intent(this, KdsServerService.class).putExtra(INTENT_ACTION, ALARMBROAD),
                0);
        // From API 19 the platform treats setRepeating as inexact, so deliveries may drift from
        // the 15-minute spacing.
        am = (AlarmManager) getSystemService(ALARM_SERVICE);
        // first run after 30 seconds, then every 15 minutes
        am.setRepeating(AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis() + 30 * 1000, 15 * 60 * 1000, pi);

    }

    /**
     * Builds the main view: the flow_activity layout, its VerticalFlowLayout given the display
     * width, and root as the content view.
     */
    public void setTabletContentView() {

        int theLoc = KdsApplication.KitVideo.getButtonsLocation(); //not used
        boolean theSplit = KdsApplication.KitVideo.getSplitScreen(); //not used
        boolean thePresent = KdsApplication.KitVideo.getIsPresentationDisplay(); //not used

        setContentView(R.layout.flow_activity);
        flowContainer = (VerticalFlowLayout) findViewById(R.id.flow_container);

        // Full display width in pixels from KitVideo; addOrderToScreen gives each view a fifth of
        // the same value.
        flowContainer.width = KdsApplication.KitVideo.getDisplayWidth();

        root = findViewById(android.R.id.content);

    }

    /**
     * Bump-button height in pixels. A presentation display uses half the screen height minus 10 (a
     * 1080 px tall screen gives 530). Otherwise settings 0 to 5 pick 44 to 99 dp in steps of 11,
     * any other value falls back to 44, and the dp value is converted with the display density: 66
     * dp at density 2.0 is 132 px.
     */
    private int getButtonHeight() {
        int bumpbuttonHeight;
        if (app.KitVideo.getIsPresentationDisplay()) {
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int heightScreen = size.y;
            bumpbuttonHeight = heightScreen / 2 - 10;
        } else {

            int buttonHeight = 0;
            switch (KdsApplication.KitVideo.getBumpButtonHeightLocation()) {
                case 0:
                    buttonHeight = 44;
                    break;
                case 1:
                    buttonHeight = 55;
                    break;
                case 2:
                    buttonHeight = 66;
                    break;
                case 3:
                    buttonHeight = 77;
                    break;
                case 4:
                    buttonHeight = 88;
                    break;
                case 5:
                    buttonHeight = 99;
                    break;
                default:
                    buttonHeight = 44;
                    break;

            }
            Resources r = getResources();
            float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, buttonHeight, r.getDisplayMetrics());
            bumpbuttonHeight = Math.round(px);
        }
        return bumpbuttonHeight;
    }

    /**
     * Space left for ticket columns. On a presentation display it is half of height minus 115 px.
     * From API 17 it is the display height minus the bump-button height minus 165 dp in pixels;
     * below API 17 the 155 subtracted is raw pixels. API 17 example: 1200 px tall, 99 px buttons,
     * density 1.5 give 1200 - 99 - 248 = 853.
     */
    private int getColumnHeight() {

        int columnheight = 0;

        if (app.KitVideo.getIsPresentationDisplay()) {

            if (columnheight == 0) {
                int displayHeight, completedButtonHeight;
                displayHeight = height / 2;
                completedButtonHeight = getButtonHeight();
                int buttonTextNameHeight = 115;
                columnheight = displayHeight - buttonTextNameHeight;
            }

        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                int buttonTextNameHeight = 165;
                Resources r = getResources();
                float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, buttonTextNameHeight, r.getDisplayMetrics());
                int pxButtontext = Math.round(px);
                int displayHeight, completedButtonHeight;
                displayHeight = KdsApplication.KitVideo.getDisplayHeight();
                completedButtonHeight = getButtonHeight();
                columnheight = displayHeight - completedButtonHeight - pxButtontext;
            } else {

                if (columnheight == 0) {
                    int displayHeight, completedButtonHeight;
                    displayHeight = KdsApplication.KitVideo.getDisplayHeight();
                    completedButtonHeight = getButtonHeight();
                    int buttonTextNameHeight = 155;
                    int extraheight = 0;
                    columnheight = displayHeight - completedButtonHeight - buttonTextNameHeight - extraheight;
                }

            }
        }
        return columnheight;
    }


    /**
     * Marks a ticket bumped and reports it: writes the current time as its bump time, asks
     * PostOrderIntentService to run BumpOrder, and trims the bumped history. Then it broadcasts
     * NEW_ORDER, resets ScreenIndex and isMenuUp, and refreshes the title.
     */
    private void BumpOrderToDb(final long ticketID) {

        try {

            SQLiteDatabase mDatabase = DBAdapter.getInstance().openDatabase();
            try {
                // The bump time comes from the device clock, without
                // serverTimeDifferenceMilliseconds.
                db.updateTimeRecordOnPOSTRANS(System.currentTimeMillis(), (ticketID));
                Intent newIntent = new Intent(FlowActivity.this, PostOrderIntentService.class);
                newIntent.putExtra("PostOrderType", "BumpOrder");
                newIntent.putExtra("ticketId", ticketID );
                app.startService(newIntent);
                // Only the first (count - 25) rows of the bumped query are examined: with 30 rows,
                // difference is 5 and positions 0 to 4 are checked; with exactly 25 nothing is.
                // Rows at those positions whose postStatus is not 2 are kept, so the history can
                // exceed 25.
                int maxBumpedKept = 25;
                // remove posted bumped entries beyond the kept maximum
                try (Cursor cpos = db.getAllPOSTransBumpedEntries(mDatabase)) {
                    int count = cpos.getCount();
                    int difference = count - maxBumpedKept;
                    if (difference >= 0) {
                        for (int i = 0 ; i < difference; i ++) {
                            cpos.moveToPosition(i);
                            long deleteTicket = cpos.getLong(cpos.getColumnIndexOrThrow("ticketID"));
                            int pos = cpos.getInt(cpos.getColumnIndex("pos"));
                            int status = cpos.getInt(cpos.getColumnIndex("postStatus"));

                            // Deletes through the table set matching the row's pos; rows with
                            // other pos values stay.
                            if (status == 2) {
                                if (pos == DBAdapter.ALOHA) {
                                    db.deletePosTranRecordbyTicketID_ALOHA(deleteTicket);
                                } else if ( pos == DBAdapter.LEAF) {
                                    db.deletePosTranRecordbyTicketID_LEAF(deleteTicket);
                                }
                                else if ( pos == DBAdapter.SQUARE) {
                                    db.deletePosTranRecordbyTicketID_SQUARE(deleteTicket);
                                }
                            }
                        }
                    }
                } catch (Exception e2) {
                    // A failure in the trimming block closes the database and returns at once,
                    // skipping the broadcast, the ScreenIndex and isMenuUp reset and the title
                    // refresh below.
                    DBAdapter.getInstance().closeDatabase();
                    return;
                }
                updateScreen();
            } catch (Exception e1) {
            }
            DBAdapter.getInstance().closeDatabase();
        } catch (Exception e) {
            // Reached when opening or closing the database fails; the error text is shown in a
            // short toast.
            Context context = getApplicationContext();
            int duration = Toast.LENGTH_SHORT;

            CharSequence text = "Error bumping ord: " + e.getMessage();
            Toast toast = Toast.makeText(context, text, duration);
            toast.show();
        }

        ScreenIndex = 0;
        isMenuUp = false;
        setMainTitle();
    }
    /**
     * Sets the window title from the account's email and device name and the open ticket count.
     * The Account is built on the calling thread; the count query and setTitle run on the UI
     * thread.
     */
    public void setMainTitle() {

        final Account account = new Account(FlowActivity.this);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setTitle(Utilities.getTitleFormat(account.email, account.device_name, db.getCountOfPOSTrans()));
            }
        });

    }


    /**
     * Recalls the last row of the bumped query: stamps its recall time and posts RECALLED, whose
     * handler stamps it again and inserts the ticket at the top of the flow. With no bumped rows
     * an information dialog is shown instead.
     */
    public void postBumpedOrderToScreen() {
        SQLiteDatabase mDatabase = db.getInstance().openDatabase();
        try {
            Cursor cpos = db.getAllPOSTransBumpedEntries(mDatabase);
            if (cpos.getCount() > 0) {
                cpos.moveToLast();
                long recalledTicket = cpos.getLong(cpos.getColumnIndexOrThrow("ticketID"));
                db.updateRecalledTimePOSTRANS(System.currentTimeMillis(), (recalledTicket));
                bus.post(new TicketEvent(recalledTicket, TicketEvent.RECALLED));
            } else {
                AlertDialog.Builder noRecallOrdersDialog = new AlertDialog.Builder(this);
                noRecallOrdersDialog.setTitle("No orders available to recall.");
                noRecallOrdersDialog.setNegativeButton("Close", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                AlertDialog buildNoOrdersDialog = noRecallOrdersDialog.create();
                buildNoOrdersDialog.show();
            }
        } catch (Exception e2) {
            DBAdapter.getInstance().closeDatabase();
            return;
        }
        DBAdapter.getInstance().closeDatabase();

    }

    /**
     * Recall for a chosen ticket: the same two steps as postBumpedOrderToScreen without the
     * lookup.
     */
    public void pushBumpedOrderToScreen(long ticketID) {
        db.updateRecalledTimePOSTRANS(System.currentTimeMillis(), (ticketID));
        bus.post(new TicketEvent(ticketID, TicketEvent.RECALLED));
    }

    /**
     * Lists bumped tickets in a dialog. Tapping one opens its text with Recall, which recalls it
     * and asks PostOrderIntentService to run RecallOrder, or Cancel. With nothing bumped a short
     * notice is shown; any exception is swallowed.
     */
    public void showBumpedOrders() {
        try {
            final ArrayList<Screen> bumpedOrders = getAllBumpedOrders();
            if (bumpedOrders.size() > 0) {
                Resources res = getResources();
                AlertDialog.Builder currentOrders = new AlertDialog.Builder(this);
                currentOrders.setCancelable(true);
                currentOrders.setTitle("Closed Orders");

                BumpedOrderAdapter adapter = new BumpedOrderAdapter(
                        FlowActivity.this, bumpedOrders, res);
                currentOrders.setAdapter(adapter,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int position) {
                                final Screen currentOrder = bumpedOrders
                                        .get(position);
                                AlertDialog.Builder selectedDialog = new AlertDialog.Builder(FlowActivity.this);
                                selectedDialog.setTitle(currentOrder.screenHeader);
                                // Html.fromHtml(...).toString() turns the stored HTML ticket body
                                // into plain text for the message.
                                selectedDialog.setMessage(Html.fromHtml(
                                        currentOrder.screenDisplay).toString());
                                selectedDialog.setPositiveButton(
                                        "Recall",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                                pushBumpedOrderToScreen(currentOrder.ticketID);
                                                Intent newIntent = new Intent(FlowActivity.this, PostOrderIntentService.class);
                                                newIntent.putExtra("PostOrderType", "RecallOrder");
                                                newIntent.putExtra("ticketId", currentOrder.ticketID );
                                                app.startService(newIntent);
                                            }
                                        });

                                selectedDialog.setNegativeButton("Cancel",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.cancel();
                                            }
                                        });

                                AlertDialog buildDialog = selectedDialog.create();
                                buildDialog.show();
                            }
                        });
                // Confirmation deletes each ticket in the list captured when this dialog was
                // built, through the delete that matches its pos.
                currentOrders.setPositiveButton("Clear Orders", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AlertDialog.Builder noRecallOrdersDialog = new AlertDialog.Builder(FlowActivity.this);
                        noRecallOrdersDialog.setTitle("Are you sure you would like to clear all old orders?");
                        noRecallOrdersDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                        noRecallOrdersDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                for(int x = 0; x < bumpedOrders.size(); x++){
                                    Screen current = bumpedOrders.get(x);
                                    if(current.pos == DBAdapter.ALOHA) {
                                        db.deletePosTranRecordbyTicketID_ALOHA(current.ticketID);
                                    } else if(current.pos == DBAdapter.LEAF) {
                                        db.deletePosTranRecordbyTicketID_LEAF(current.ticketID);
                                    } else if(current.pos == DBAdapter.SQUARE) {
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

                AlertDialog.Builder noRecallOrdersDialog = new AlertDialog.Builder(this);
                noRecallOrdersDialog.setTitle("No orders available to recall.");
                noRecallOrdersDialog.setNegativeButton("Close", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                AlertDialog buildNoOrdersDialog = noRecallOrdersDialog.create();
               buildNoOrdersDialog.show();
                }
            } catch(Exception e2){
                }

        }

    /**
     * Collects Screens for bumped tickets from the received-order query called with 0, keeping
     * only DBAdapter.SQUARE rows. A failure on the first row closes the database and returns the
     * empty list; a later failure keeps what was collected.
     */
    private ArrayList<Screen> getAllBumpedOrders() {
        long timeBump;
        String timeStore, timeOrder;
        int btm, pos;
        ArrayList<Screen> currentScreenArray = new ArrayList<Screen>();
        Cursor cpos;
        try {
            SQLiteDatabase mDatabase = DBAdapter.getInstance().openDatabase();
            try {
                cpos = db.getAllPOSTransBumpedEntriesOrderByReceived(mDatabase, 0);
                if (cpos.moveToFirst()) {
                    pos = cpos.getInt(cpos.getColumnIndex("pos"));
                    long ticketID = cpos.getLong(cpos.getColumnIndexOrThrow("ticketID"));
                    timeOrder = cpos.getString(cpos.getColumnIndex("timeOrder"));
                    timeStore = cpos.getString(cpos.getColumnIndex("timeStore"));
                    timeBump = cpos.getLong(cpos.getColumnIndex("timeBump"));
                    btm = cpos.getInt(cpos.getColumnIndex("btm"));
                    boolean newOrder = true;
                    if (newOrder) {
                        if (pos == DBAdapter.SQUARE) {
                            ArrayList<Screen> squareScreens = getSquareOrder(ticketID, pos, timeOrder, timeBump, btm);
                            if (squareScreens.size() > 0) {
                                for (int i = 0; i < squareScreens.size(); i++) {
                                    currentScreenArray.add(squareScreens.get(i));
                                }
                            }
                        }
                    }

                }
            } catch (Exception err) {
                DBAdapter.getInstance().closeDatabase();
                return currentScreenArray;
                }

            // Continues after the first row; each SQUARE row may add several Screens.
            while (cpos.moveToNext()) {
                pos = cpos.getInt(cpos.getColumnIndex("pos"));
                long ticketID = cpos.getLong(cpos.getColumnIndexOrThrow("ticketID"));
                timeStore = cpos.getString(cpos.getColumnIndex("timeStore"));
                timeOrder = cpos.getString(cpos.getColumnIndex("timeOrder"));
                timeBump = cpos.getLong(cpos.getColumnIndex("timeBump"));
                btm = cpos.getInt(cpos.getColumnIndex("btm"));
                boolean newOrder = true;
                if (newOrder) {
                    if (pos == DBAdapter.SQUARE) {
                        ArrayList<Screen> squareScreens = getSquareOrder(ticketID, pos, timeOrder, timeBump, btm);
                        if (squareScreens.size() > 0) {
                            for (int i = 0; i < squareScreens.size(); i++) {
                                currentScreenArray.add(squareScreens.get(i));
                            }
                        }
                    }
                }
            }
            cpos.close();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        DBAdapter.getInstance().closeDatabase();
        return currentScreenArray;

    }


    /**
     * Bottom-area recall on a split display: stamps the recall time of the last row of the bottom
     * bumped query and broadcasts NEW_ORDER. With no rows the read throws and the catch leaves
     * everything unchanged.
     */
    public void postBumpedOrderToScreenBtm() {

        SQLiteDatabase mDatabase = db.getInstance().openDatabase();
        try {
            Cursor cpos = db.getAllPOSTransBumpedEntriesBtm(mDatabase);
                cpos.moveToLast();
                long recalledTicket = cpos.getLong(cpos.getColumnIndexOrThrow("ticketID"));
                db.updateRecalledTimePOSTRANS(System.currentTimeMillis(), (recalledTicket));
                updateScreen();
        } catch (Exception e2) {

        }
        DBAdapter.getInstance().closeDatabase();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }


    /**
     * Shows the installed version name as the title of the version menu item each time the menu is
     * prepared.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem versionitem = menu.findItem(R.id.version);
        try {
            String version = getPackageManager().getPackageInfo(
                    getPackageName(), 0).versionName;
            versionitem.setTitle(version);
        } catch (Exception e) {
        }
        return true;
    }

    /**
     * Dispatches the options menu; each handled item returns true.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The flags are set only while refreshPressed is false; the RESET_SCREEN rebuild is
            // posted on every press.
            case R.id.refresh:
                if (!refreshPressed) {
                    refreshPressed = true;
                    kitchenTransFlag = false;
                    kitchenTransBtmFlag = false;
                    screenbumped = true;

                }
                bus.post(new TicketEvent(System.currentTimeMillis(), TicketEvent.RESET_SCREEN));
                break;
            // Label printing shows a placeholder dialog.
            case R.id.PrintOrder: {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Label Printer");
                builder.setMessage("Coming Soon!");
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
                break;
            }
            // On a split presentation display the user picks Top or Bottom, leading to
            // postBumpedOrderToScreen or postBumpedOrderToScreenBtm; otherwise the full bumped
            // list from showBumpedOrders is shown.
            case R.id.RecallOrder: {
                if (app.KitVideo.getIsPresentationDisplay() && app.KitVideo.getSplitScreen()) {
                    final ArrayList<String> chooseCurrentOrBumped = new ArrayList<String>();
                    chooseCurrentOrBumped.add("Top");
                    chooseCurrentOrBumped.add("Bottom");
                    AlertDialog.Builder currentOrBumpedListDialog = new AlertDialog.Builder(this);
                    currentOrBumpedListDialog.setTitle("Recall Order Top or Bottom");
                    ArrayAdapter<String> adapt = new ArrayAdapter<String>(this, R.layout.listview, chooseCurrentOrBumped);
                    currentOrBumpedListDialog.setAdapter(adapt, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int position) {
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
            }

            case R.id.ping:

                sendPing();
                break;
            case R.id.Prefs:
                displayPreferences(item.getItemId());
                break;
            case R.id.help:
                showHelpDialog();
                break;
            // Records MAC and IP as Crashlytics keys, then throws a RuntimeException on the main
            // thread, which ends the app; the message carries the account email when one is set.
            case R.id.debug: {
                Account a = new Account(getApplicationContext());
                try {
                    CrashlyticsCore instance = CrashlyticsCore.getInstance();
                    instance.setString("Mac Address", app.KitVideo.getmacID());
                } catch (Exception ex) { }
                try {
                    CrashlyticsCore instance = CrashlyticsCore.getInstance();
                    instance.setString("IP Address", app.KitVideo.getDeviceIP());
                } catch (Exception ex) { }
                if (a.email != null) {
                    throw new RuntimeException(a.email + " :: Debug Button Pressed");
                }
                else {
                    throw new RuntimeException("Debug Button Pressed");
                }
            }
        }
        return true;
    }

    /**
     * Before opening the settings screen, copies the current layout-related settings from KitVideo
     * into static fields so onActivityResult can tell what changed, and sets isMenuUp, which
     * pauses updatePresentationHeader until the result arrives.
     */
    public void displayPreferences(int id) {
        isMenuUp = true;
        curcolumnsetting = KdsApplication.KitVideo.getNoPanels();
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

        Intent settingsActivity = new Intent(getBaseContext(), PreferenceWithHeader.class);
        try {
            startActivityForResult(settingsActivity, ACTIVITY_EDIT);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * After settings close with RESULT_OK, for POS types other than USE_TO_GO_ORDER_ONLY and
     * USE_WITHOUT_BOH: reloads devices and saves the settings row. If any snapshotted layout value
     * differs, it blocks with a dialog whose OK restarts through SplashScreen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case ACTIVITY_EDIT:
                // Other results, or those two POS types, skip straight to resetting isMenuUp and
                // the title below.
                if (resultCode == RESULT_OK && (KdsApplication.KitVideo.getPosType() != DBAdapter.USE_TO_GO_ORDER_ONLY && KdsApplication.KitVideo.getPosType() != DBAdapter.USE_WITHOUT_BOH)) {
                    getKDSScreens();
                    getPrinters();
                    insertDeviceDataRecord();
                    // Compares each value snapshotted in displayPreferences with the saved
                    // setting; panelText is a float compared exactly.
                    if ((FlowActivity.btnsPosit != KdsApplication.KitVideo.getButtonsLocation())
                            || (FlowActivity.curcolumnsetting != KdsApplication.KitVideo.getNoPanels())
                            || (FlowActivity.bumpButtonHeight != KdsApplication.KitVideo.getBumpButtonHeightLocation())
                            || (FlowActivity.panelText != KdsApplication.KitVideo.getPanelText())
                            || (FlowActivity.aloha != KdsApplication.KitVideo.getUsingTwoDisplayNames()) || (FlowActivity.pos360 != KdsApplication.KitVideo.getFilterDTAndToGo())
                            || (FlowActivity.splitscreen != KdsApplication.KitVideo.getSplitScreen())
                            || (FlowActivity.presentationdisplay != KdsApplication.KitVideo.getIsPresentationDisplay())
                            || (FlowActivity.presentationType != KdsApplication.KitVideo.getDisplayType())) {
                        // Set before the dialog so the onResume that follows returning from
                        // settings skips the rebuild.
                        appRestarting = true;
                        AlertDialog ad = new AlertDialog.Builder(FlowActivity.this).create();
                        ad.setCancelable(false); // This blocks the 'BACK' button
                        ad.setMessage("Updating display configuration");
                        ad.setButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // This activity finishes and SplashScreen starts in its place.
                                FlowActivity.this.finish();
                                Intent apptorestart = new Intent(FlowActivity.this, SplashScreen.class);
                                startActivity(apptorestart);
                            }
                        });
                        ad.show();
                    }

                    break;

                }
        }
        // Runs for every request code; the title is left alone while a restart is pending.
        isMenuUp = false;
        if (!appRestarting) {
            setMainTitle();
        }
    }


    /**
     * Fills the presentation title views with screen names and version, then copies the top title
     * into presMenuTitle; does nothing while presentationTitle is null.
     */
    public void setPresentationTitle() {
        if (presentationTitle != null) {
            if (app.KitVideo.getUsingTwoDisplayNames() && app.KitVideo.getSplitScreen()) {
                presentationTitle.setText("Screen: " + app.KitVideo.getScreenName());
                presentationTitleBtm.setText("BTM: " + app.KitVideo.getScreenNamebtm());
            } else {
                presentationTitle.setText("Screen: " + app.KitVideo.getScreenName());
            }
            presentationVersion.setText("Version: " + sAppVer);
            presMenuTitle = presentationTitle.getText().toString();
        }
    }

    /**
     * Empties both ticket lists and resets the record count.
     */
    private void mainScreenSetUp(String sortName) {

        screenArray.clear();
        screenArraybtm.clear();
        numScreenRecords = 0;

    }

    /**
     * Current time shifted by serverTimeDifferenceMilliseconds, formatted as month/day/year
     * hour:minute:second in the default time zone with a 24-hour clock. Calendar months start at
     * 0, hence the +1, and no field is zero-padded: hour 9, minute 5, second 3 come out as 9:5:3.
     */
    static String GetCurrentTimeStamp() {

        Long time = System.currentTimeMillis();
        Long updatedTime;
        if (serverTimeDifferenceMilliseconds != 0) {
            // update time to match server time
            updatedTime = time + serverTimeDifferenceMilliseconds;
        } else {
            updatedTime = time;
        }

        GregorianCalendar gcal = new GregorianCalendar();
        gcal.setTimeInMillis(updatedTime);
        String month = Integer.toString(gcal.get(Calendar.MONTH) + 1);
        String day = Integer.toString(gcal.get(Calendar.DAY_OF_MONTH));
        String year = Integer.toString(gcal.get(Calendar.YEAR));
        String hour = Integer.toString(gcal.get(Calendar.HOUR_OF_DAY));
        String minute = Integer.toString(gcal.get(Calendar.MINUTE));
        String second = Integer.toString(gcal.get(Calendar.SECOND));

        return month + "/" + day + "/" + year + " " + hour + ":" + minute + ":"
                + second;

    }

    /**
     * Loads the device row into KitVideo. Reading screenIP first acts as a probe: if the row or
     * column is missing the read throws, FixDeviceInfo repairs the table and SplashScreen starts.
     * The finally closes the cursor and the database on both paths.
     */
    private void loadDeviceInformation() {

        SQLiteDatabase mDatabase = db.getInstance().openDatabase();

        Cursor cpos = null;

        try {
            cpos = db.getDeviceInfo(mDatabase);
            String s = cpos.getString(cpos.getColumnIndex("screenIP"));
            setDeviceDataFromDB(cpos);


        } catch (Exception err) {
            db.FixDeviceInfo();
            Intent startAct = new Intent(FlowActivity.this, SplashScreen.class);
            startActivity(startAct);
            return;
        } finally {
            if (cpos != null) {
                cpos.close();
            }
            db.getInstance().closeDatabase();
        }


    }

    /**
     * Replaces spaces and colons with hyphens, so "A B:C" becomes "A-B-C"; a null argument throws.
     */
    public static String GetTimeStampwithMinus(String sTimeStore) {

        return sTimeStore.replace(" ", "-").replace(":", "-");

    }


    /**
     * The date as year-month-day after adding serverTimeDifferenceMilliseconds; both branches add
     * the offset, which is zero in the second.
     */
    public static String GetCurrentDatewithMinus() {

        Date dateNow = new Date();
        if (serverTimeDifferenceMilliseconds != 0) {
            long currentTime = dateNow.getTime();
            currentTime += serverTimeDifferenceMilliseconds;
            dateNow.setTime(currentTime);
        } else {
            long currentTime = dateNow.getTime();
            currentTime += serverTimeDifferenceMilliseconds;
            dateNow.setTime(currentTime);
        }
        // %1$ reuses the one Date argument for all three fields: year, then two-digit month and
        // day.
        return String.format("%1$tY-%1$tm-%1$td", dateNow);

    }

    /**
     * Replaces the device settings record with a snapshot of KitVideo, removing existing entries
     * with deleteDeviceEntries first. The messaging flag is stored as 1 or 0 and the sync time as
     * GetCurrentTimeStamp text; errors are printed and the database is still closed.
     */
    public void insertDeviceDataRecord() {
        SQLiteDatabase mDatabase = db.getInstance().openDatabase();
        try {
            db.deleteDeviceEntries();
            int kitVideoScreenId = KdsApplication.KitVideo.getscreenID();
            String kitVideoScreenIP = KdsApplication.KitVideo.getScreenIP();
            String kitVideoServerIP = KdsApplication.KitVideo.getServerIP();
            String kitVideoHttpVideo = KdsApplication.KitVideo.getHttpVideo();
            String kitVideoHttpVideoCheck = KdsApplication.KitVideo.getHttpVideoCheck();
            String kitVideoHttpTrans = KdsApplication.KitVideo.getHttpTrans();
            String kitVideoHttpRev = KdsApplication.KitVideo.getHttpRevCenter();
            String kitVideoHttpBump = KdsApplication.KitVideo.getHttpUpdate();
            String kitVideoHttpRecipe = KdsApplication.KitVideo.getHttpRecipe();
            String kitVideoHttpBumpUpdateKDS = KdsApplication.KitVideo.getHttpUpdateKDSAPKURL();
            String kitVideoHttpBumpTime = KdsApplication.KitVideo.getHttpBumptime();
            int kitVideoPanelDC = KdsApplication.KitVideo.getPanelDefColorInt();
            int kitVideoPanelC = KdsApplication.KitVideo.getPanelColorInt();
            int kitVideoPanelBC = KdsApplication.KitVideo.getPanelBumpColorInt();
            int kitVideoPanelCC = KdsApplication.KitVideo.getPanelCautionColorInt();
            int kitVideoPanelLC = KdsApplication.KitVideo.getPanelLateColorInt();
            int kitVideoCautionTime = KdsApplication.KitVideo.getCautionTimeSeconds();
            int kitVideoLateTime = KdsApplication.KitVideo.getLateTimeSeconds();
            int kitVideoDTCautionTime = KdsApplication.KitVideo.getDTCautionTimeSeconds();
            int kitVideoDTLateTime = KdsApplication.KitVideo.getDTLateTimeSeconds();
            int kitVideoPanelText = KdsApplication.KitVideo.getPanelTextLocation();
            int kitVideoHdrColorTogo = KdsApplication.KitVideo.getHdrColorTogoLocation();
            int kitVideoHdrColorDTtogo = KdsApplication.KitVideo.getHdrColorDTtogoLocation();
            int kitVideoBumpButtonHeight = KdsApplication.KitVideo.getBumpButtonHeightLocation();
            int kitVideoItemText = KdsApplication.KitVideo.getItemTextLocation();
            int kitVideoNumMsgFlg = (KdsApplication.KitVideo.GetUseMessaging() ? 1 : 0);
            int kitVideoNumpanels = KdsApplication.KitVideo.getNoPanels();
            int kitVideobtnsOnTop = KdsApplication.KitVideo.getButtonsLocation();
            String kitVideoLastSync = GetCurrentTimeStamp();

            int kitVideoPOSType = KdsApplication.KitVideo.getPOSSystem();
            int kitVideoSplit = KdsApplication.KitVideo.getSplitScreenInt();
            int kitVideoPresentation = KdsApplication.KitVideo.getPresentationInt();
            db.insertDeviceDataRecord(kitVideoScreenId, kitVideoScreenIP, kitVideoServerIP, kitVideoHttpVideo, kitVideoHttpVideoCheck, kitVideoHttpTrans, kitVideoHttpRev, kitVideoHttpBump, kitVideoHttpRecipe, kitVideoHttpBumpUpdateKDS, kitVideoHttpBumpTime,
                    kitVideoPanelDC, kitVideoPanelC, kitVideoPanelBC, kitVideoPanelCC, kitVideoPanelLC, kitVideoCautionTime, kitVideoLateTime, kitVideoDTCautionTime, kitVideoDTLateTime, kitVideoPanelText, kitVideoHdrColorTogo, kitVideoHdrColorDTtogo, kitVideoBumpButtonHeight,
                    kitVideoItemText, kitVideoNumMsgFlg, kitVideoNumpanels, kitVideobtnsOnTop, kitVideoLastSync, kitVideoPOSType, kitVideoSplit, kitVideoPresentation, KdsApplication.KitVideo.getPosType());

        } catch (Exception err) {
            err.printStackTrace();
        }
        DBAdapter.getInstance().closeDatabase();


    }

    /**
     * Copies one device row into KitVideo. Screen names are reset to NOT-SET, and the ID, IP and
     * URL columns are read without fallback, so a failure there propagates to
     * loadDeviceInformation. Each numeric setting after them has its own try: a missing column
     * makes getColumnIndex return -1, the read throws and the listed default is used.
     */
    private void setDeviceDataFromDB(Cursor cpos) {

        KdsApplication.KitVideo.setScreenName("NOT-SET");
        KdsApplication.KitVideo.setScreenNamebtm("NOT-SET");
        KdsApplication.KitVideo.setscreenID(cpos.getInt(cpos
                .getColumnIndex("screenID")));
        KdsApplication.KitVideo.setScreenIP(cpos.getString(cpos
                .getColumnIndex("screenIP")));
        KdsApplication.KitVideo.setServerIP(cpos.getString(cpos
                .getColumnIndex("serverIP")));
        if (KdsApplication.KitVideo.getIsRunningInEmulator()) {
        }
        KdsApplication.KitVideo.setHttpVideo(cpos.getString(cpos
                .getColumnIndex("httpVideo")));
        KdsApplication.KitVideo.setHttpVideoCheck(cpos.getString(cpos
                .getColumnIndex("httpVideoCheck")));
        KdsApplication.KitVideo.setHttpTrans(cpos.getString(cpos
                .getColumnIndex("httpTrans")));
        KdsApplication.KitVideo.setHttpRevCenter(cpos.getString(cpos
                .getColumnIndex("httpRevCenter")));
        KdsApplication.KitVideo.setHttpUpdate(cpos.getString(cpos
                .getColumnIndex("httpBumpUpdate")));
        KdsApplication.KitVideo.setHttpRecipe(cpos.getString(cpos
                .getColumnIndex("httpRecipe")));
        KdsApplication.KitVideo.setHttpBumptime(cpos.getString(cpos
                .getColumnIndex("httpBumpTime")));
        KdsApplication.KitVideo.setHttpUpdateKDSAPKURL(cpos.getString(cpos
                .getColumnIndex("httpUpdateKDS")));
        // Colour fallbacks when a column cannot be read: bump 4, panel 8, default 5, caution 2,
        // late 1.
        try {
            KdsApplication.KitVideo.setPanelBumpColor(cpos.getInt(cpos
                    .getColumnIndex("panelBumpColor")));
        } catch (Exception e) {
            e.printStackTrace();
            KdsApplication.KitVideo.setPanelBumpColor(4);
        }
        try {
            KdsApplication.KitVideo.setPanelColor(cpos.getInt(cpos
                    .getColumnIndex("panelColor")));
        } catch (Exception e) {
            e.printStackTrace();
            KdsApplication.KitVideo.setPanelColor(8);
        }
        try {
            KdsApplication.KitVideo.setPanelDefColor(cpos.getInt(cpos
                    .getColumnIndex("panelDefColor")));
        } catch (Exception e) {
            e.printStackTrace();
            KdsApplication.KitVideo.setPanelDefColor(5);
        }
        try {
            KdsApplication.KitVideo.setPanelCautionColor(cpos.getInt(cpos
                    .getColumnIndex("panelCautionColor")));
        } catch (Exception e) {
            e.printStackTrace();
            KdsApplication.KitVideo.setPanelCautionColor(2);
        }
        try {
            KdsApplication.KitVideo.setPanelLateColor(cpos.getInt(cpos
                    .getColumnIndex("panelLateColor")));
        } catch (Exception e) {
            e.printStackTrace();
            KdsApplication.KitVideo.setPanelLateColor(1);
        }
        // msgflg 1 turns messaging on and any other stored value turns it off; an unreadable
        // column turns it on.
        try {
            KdsApplication.KitVideo.SetUseMessaging((cpos.getInt(cpos
                    .getColumnIndex("msgflg")) == 1 ? true : false));

        } catch (Exception e) {
            e.printStackTrace();
            KdsApplication.KitVideo.SetUseMessaging(true);
        }
        try {
            KdsApplication.KitVideo.setPanelText(cpos.getInt(cpos
                    .getColumnIndex("panelText")));

        } catch (Exception e) {
            e.printStackTrace();
            KdsApplication.KitVideo.setPanelText(18);
        }
        try {
            KdsApplication.KitVideo.setHdrColorTogoPosition((cpos.getInt(cpos
                    .getColumnIndex("hdrColorTogo"))));

        } catch (Exception e) {
            e.printStackTrace();
            KdsApplication.KitVideo.setHdrColorTogoPosition(0);
        }
        try {
            KdsApplication.KitVideo.setHdrColorDTtogoPosition((cpos.getInt(cpos
                    .getColumnIndex("hdrColorDTtogo"))));

        } catch (Exception e) {
            e.printStackTrace();
            KdsApplication.KitVideo.setHdrColorDTtogoPosition(3);
        }
        try {
            KdsApplication.KitVideo.setBumpButtonLocation((cpos.getInt(cpos
                    .getColumnIndex("bumpButtonHeightLocation"))));

        } catch (Exception e) {
            e.printStackTrace();
            KdsApplication.KitVideo.setBumpButtonLocation(3);
        }
        try {
            KdsApplication.KitVideo.setItemText((cpos.getInt(cpos
                    .getColumnIndex("itemText"))));

        } catch (Exception e) {
            e.printStackTrace();
            KdsApplication.KitVideo.setItemText(18);
        }

        try {
            KdsApplication.KitVideo.setNoPanels((cpos.getInt(cpos
                    .getColumnIndex("numpanels"))));

        } catch (Exception e) {
            e.printStackTrace();
            KdsApplication.KitVideo.setNoPanels(5);
        }
        // Timing fallbacks: caution 300, late 400, drive-thru caution 200 and drive-thru late 176,
        // passed to the Seconds setters.
        try {
            KdsApplication.KitVideo.setCautionTimeSeconds((cpos.getInt(cpos
                    .getColumnIndex("timeCautionColor"))));

        } catch (Exception e) {
            e.printStackTrace();
            KdsApplication.KitVideo.setCautionTimeSeconds(300);
        }
        try {
            KdsApplication.KitVideo.setLateTimeSeconds((cpos.getInt(cpos
                    .getColumnIndex("timeLateColor"))));

        } catch (Exception e) {
            e.printStackTrace();
            KdsApplication.KitVideo.setLateTimeSeconds(400);
        }
        try {
            KdsApplication.KitVideo.setDTCautionTimeSeconds((cpos.getInt(cpos
                    .getColumnIndex("dtTimeCautionColor"))));

        } catch (Exception e) {
            e.printStackTrace();
            KdsApplication.KitVideo.setDTCautionTimeSeconds(200);
        }
        try {
            KdsApplication.KitVideo.setDTLateTimeSeconds((cpos.getInt(cpos
                    .getColumnIndex("dtTimeLateColor"))));

        } catch (Exception e) {
            e.printStackTrace();
            KdsApplication.KitVideo.setDTLateTimeSeconds(176);
        }
        try {

            KdsApplication.KitVideo.setPOSSystem((cpos.getInt(cpos
                    .getColumnIndex("pos"))));

        } catch (Exception e) {
            e.printStackTrace();
            KdsApplication.KitVideo.setPOSSystem(0);
        }
        try {

            KdsApplication.KitVideo.setSplitScreenInt((cpos.getInt(cpos
                    .getColumnIndex("splitScreen"))));

        } catch (Exception e) {
            e.printStackTrace();
            KdsApplication.KitVideo.setSplitScreenInt(0);
        }
        try {

            KdsApplication.KitVideo.setPresentationInt((cpos.getInt(cpos
                    .getColumnIndex("presentation"))));

        } catch (Exception e) {
            e.printStackTrace();
            KdsApplication.KitVideo.setPresentationInt(0);
        }

        try {

            KdsApplication.KitVideo.setButtonsLocation((cpos.getInt(cpos
                    .getColumnIndex("btnsOnTop"))));

        } catch (Exception e) {
            e.printStackTrace();
            KdsApplication.KitVideo.setButtonsLocation(2);
        }
        // Without a readable posType the device acts as DBAdapter.USE_BOTH, one of the types for
        // which onCreate starts the network listeners.
        try {

            KdsApplication.KitVideo.setPosType((cpos.getInt(cpos
                    .getColumnIndex("posType"))));

        } catch (Exception e) {
            e.printStackTrace();
            KdsApplication.KitVideo.setPosType(DBAdapter.USE_BOTH);
        }


    }

    /**
     * Writes the current time as a ticket's time record unless the POS type is
     * USE_TO_GO_ORDER_ONLY. The ticket ID is the key only when the order is not from hold and two
     * display names are in use; otherwise transNum is.
     */
    private void updateTimeOnTrans(String checkTime, boolean fromHold, String sHeader, Screen currentOrder) {

        if (KdsApplication.KitVideo.getPosType() != DBAdapter.USE_TO_GO_ORDER_ONLY) {
            String sTime = GetCurrentTimeStamp();
            if (sHeader.toLowerCase().contains("togoorder.com") && currentOrder.pos == DBAdapter.LEAF
                    && sHeader.toLowerCase().contains("pre-paid") && currentOrder.pos == DBAdapter.SQUARE) {
                if (currentOrder.pos != DBAdapter.LEAF && currentOrder.pos == DBAdapter.SQUARE) {
                }
            } else {
                SQLiteDatabase mDatabase = db.getInstance().openDatabase();
                if (!fromHold) {
                    if (KdsApplication.KitVideo.getUsingTwoDisplayNames()) {
                        db.updateTimeRecordOnPOSTRANS(System.currentTimeMillis(), (currentOrder.ticketID));
                    } else {
                        db.updateTimeRecordOnPOSTRANS(System.currentTimeMillis(), (currentOrder.transNum));
                    }
                } else {
                    db.updateTimeRecordOnPOSTRANS(System.currentTimeMillis(), (currentOrder.transNum));
                }
                db.getInstance().closeDatabase();
            }
        }

    }
    /**
     * Ticket line as HTML: "&nbsp;qty-name" in a font tag with the item font size and, for
     * modifyer 0, the item colour, otherwise the modifier colour, followed by a line break;
     * modifyer 0, qty 2 and "Fries" end in "&nbsp;2-Fries</font><br/>".
     */
    private String formatItemName(int modifyer, int itemqty, String itemname) {


        return (modifyer == 0) ? String.format("<font size='%d' color='%s'>&nbsp;%d-%s</font><br/>", itemattr.itemFontsize, itemattr.itemColor, itemqty, itemname) : String.format("<font size='%d' color='%s'>&nbsp;%d-%s</font><br/>", itemattr.itemFontsize, itemattr.modiferColor, itemqty, itemname);

    }
    /**
     * Same without the trailing line break; modifier lines get two extra non-breaking spaces of
     * indent.
     */
    private String formatItemName2(int modifyer, int itemqty, String itemname) {

        return (modifyer == 0) ? String.format("<font size='%d' color='%s'>&nbsp;%d-%s</font>", itemattr.itemFontsize, itemattr.itemColor, itemqty, itemname) : String.format("<font size='%d' color='%s'>&nbsp;&nbsp;&nbsp;%d-%s</font>", itemattr.itemFontsize, itemattr.modiferColor, itemqty, itemname);

    }

    /**
     * Parses one TCP transmission on a background thread into SquareOrder objects with
     * Square.parseTicket, stores each non-null order and posts NEW_ORDER for it, then refreshes
     * the title and may play a sound on the UI thread.
     */
    public class AsyncParseSquareOrder extends AsyncTask<byte[], Void, Void> {

        @Override
        protected Void doInBackground(byte[]... params) {
            try {
                // A parse or storage failure is logged and stops the remaining orders of this
                // transmission; orders already stored and posted stay.
                ArrayList<SquareOrder> orders = Square.parseTicket(params[0]);

                for (int i = 0; i < orders.size(); i++) {
                    SquareOrder order = orders.get(i);
                    if (order != null) {
                        insertTicketDataIntoDatabaseSquare(order.items, order.ticketID, order.ticketName, order.termName, order.checkTime, order.currentTime);

                        // Posted after the insert so getPOSTrans in updateScreen finds the rows.
                        bus.post(new TicketEvent(order.ticketID, TicketEvent.NEW_ORDER));

                    }
                }
            } catch (Exception e) {
                Log.i("Error", String.valueOf(e.getLocalizedMessage()));
            }
            return null;
        }

        /**
         * Plays the ringtone URI stored under newOrder only when soundOn is true; if that URI
         * yields no ringtone, the resulting exception is swallowed.
         */
        @Override
        protected void onPostExecute(Void result) {
            setMainTitle();
            try {
                SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(FlowActivity.this);
                boolean orderSound = preference.getBoolean("soundOn", false);
                if (orderSound) {
                    String strRingtonePreference = preference.getString("newOrder", "DEFAULT_SOUND");
                    Uri notification = Uri.parse(strRingtonePreference);
                    Ringtone r = RingtoneManager.getRingtone(FlowActivity.this, notification);
                    r.play();
                }
            } catch (Exception e2) {
            }
        }
    }
    /**
     * Builds display Screens for a stored ticket: reads its name and items from the SQUARE query,
     * renders each item as an HTML line, and wraps them with the times and btm flag into a Screen.
     * The callers here pass the timeOrder column as timeStore. getAllItemsForTicket advances the
     * cursor past its last row, so the while loop below finds no further row and one Screen
     * normally results.
     */
    private ArrayList<Screen> getSquareOrder(long ticketID, int pos, String timeStore, long timeBump, int btm) {
        int tranct = 0;
        ArrayList<Screen> newArray = new ArrayList<Screen>();
        String headerText, ticketName;
        StringBuffer screenText = new StringBuffer();
        Cursor cpos;
        try {
            ArrayList<TicketItem> items = new ArrayList<>();
            SQLiteDatabase mDatabase = DBAdapter.getInstance().openDatabase();
            try {

                // The same cursor supplies ticketName and termName from its first row and the item
                // columns from each row.
                cpos = db.getPOSTransSquare(ticketID, mDatabase);
                cpos.moveToFirst();
                ticketName = cpos.getString(cpos.getColumnIndex("ticketName"));
                String termName = cpos.getString(cpos.getColumnIndex("termName"));
                items = getAllItemsForTicket(cpos);
                headerText = ticketName;
                ArrayList<Item> itemsfinished = new ArrayList<>();
                int count = items.size();
                for (int x = 0; x < count; x++) {
                    if (count > x) {
                        TicketItem t = items.get(x);
                        String displayLine2 = formatItemName2Leaf(t.qty, t.item);
                        String spannedFeedMessage2 = Html.fromHtml(displayLine2).toString();
                        String displayLine = formatItemNameLeaf(t.qty, t.item);
                        String spannedFeedMessage = Html.fromHtml(displayLine).toString();
                        screenText.append(displayLine);
                    }
                }
                screenText.append("</normal></body></html>");
                // numScreenRecords counts each ticket built here.
                newArray.add(new Screen(DBAdapter.SQUARE, ticketID, app.KitVideo.getscreenID(), headerText, "", 0, screenText.toString(), timeStore, timeBump, 0, 0, btm, items));
                screenText = new StringBuffer();
                numScreenRecords++;
            } catch (Exception e) {
                // A failure removes the ticket's SQUARE records and returns the list, which is
                // empty at this point.
                DBAdapter.getInstance().closeDatabase();
                db.deletePosTranRecordbyTicketID_SQUARE(ticketID);
                return newArray;
            }
            while (cpos.moveToNext()) {
                screenText.append("<html><body><normal>");
                tranct++;
                ticketName = cpos.getString(cpos.getColumnIndex("ticketName"));
                String termName = cpos.getString(cpos.getColumnIndex("termName"));
                ArrayList<TicketItem> tempItem = getAllItemsForTicket(cpos);
                headerText = ticketName;
                items = getAllItemsForTicket(cpos);
                ArrayList<Item> itemsfinished = new ArrayList<>();

                int count = items.size();
                for (int x = 0; x < count; x++) {
                    if (count > x) {
                        TicketItem t = items.get(x);
                        String displayLine2 = formatItemName2Leaf(t.qty, t.item);
                        String spannedFeedMessage2 = Html.fromHtml(displayLine2).toString();
                        String displayLine = formatItemNameLeaf(t.qty, t.item);
                        String spannedFeedMessage = Html.fromHtml(displayLine).toString();
                        screenText.append(displayLine);
                    }
                }
                screenText.append("</normal></body></html>");
                newArray.add(new Screen(DBAdapter.SQUARE, ticketID, app.KitVideo.getscreenID(), headerText, "", 0, screenText.toString(), timeStore, timeBump, 0, 0, btm, items));
                screenText = new StringBuffer();
            }
            cpos.close();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        DBAdapter.getInstance().closeDatabase();
        return newArray;

    }

    /**
     * Indented line for a TicketItem: a quantity uses the item colour, while an empty quantity
     * marks a modifier with the modifier colour and two more spaces of indent.
     */
    private String formatItemName2Leaf(String itemQty, String itemName) {

        if (!itemQty.isEmpty()) {
            return String.format("<font size='%d' color='%s'>&nbsp;&nbsp;%s-%s</font>", itemattr.itemFontsize, itemattr.itemColor, itemQty, itemName);
        } else {
            return String.format("<font size='%d' color='%s'>&nbsp;&nbsp;&nbsp;&nbsp;%s-%s</font>", itemattr.itemFontsize, itemattr.modiferColor, itemQty, itemName);
        }
    }
    /**
     * HTML line used in Screen text: qty "2" and name " Fries " give "&nbsp;2-Fries" plus a line
     * break; an empty quantity drops the quantity and dash and indents the modifier name by five
     * spaces in the modifier colour. A null quantity makes isEmpty throw.
     */
    private String formatItemNameLeaf(String itemQty, String itemName) {

        if (!itemQty.isEmpty()) {
            return String.format("<font size='%d' color='%s'>&nbsp;%s-%s</font><br/>", itemattr.itemFontsize, itemattr.itemColor, itemQty, itemName.trim());
        } else {
            return String.format("<font size='%d' color='%s'>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;%s</font><br/>", itemattr.itemFontsize, itemattr.modiferColor, itemName.trim());
        }
    }

    /**
     * Reads itemQty and itemName from the current row and each following row, leaving the cursor
     * past the end. The cursor must already be on a row; if a read fails, the items read so far
     * are returned.
     */
    public ArrayList<TicketItem> getAllItemsForTicket(Cursor cpos) {
        ArrayList<TicketItem> items = new ArrayList<>();
            try {
                TicketItem t = new TicketItem();
                t.qty = cpos.getString(cpos.getColumnIndex("itemQty"));
                t.item = cpos.getString(cpos.getColumnIndex("itemName"));
                items.add(t);
                while (cpos.moveToNext()) {
                    TicketItem nextItem = new TicketItem();
                    nextItem.qty = cpos.getString(cpos.getColumnIndex("itemQty"));
                    nextItem.item = cpos.getString(cpos.getColumnIndex("itemName"));
                    items.add(nextItem);
                }
            } catch (Exception e) {

            }
            return items;
    }
    /**
     * Joins ticket header lines with line feeds. A server name containing the online-order or
     * "pre-paid" marker is shown whole; otherwise it and ticketNumber each lose their first 8
     * characters (shorter strings throw) and the number follows "#". Headers are added in order
     * and stop at the first null or empty one; with no header1 a single line feed is added.
     */
    public String getTicketString(String sServerName, String ticketNumber, String checkTime, String header1text, String header2text, String header3text, String header4text, String header5text, String header6text) {
        String ticketString = "";
        if (sServerName != null) {
            if (sServerName.toLowerCase(Locale.US).contains("togoorder.com") || sServerName.toLowerCase().contains("pre-paid")) {
                ticketString = ticketString + "Server: " + (sServerName.trim());
            } else {
                String server = sServerName.substring(8, sServerName.length());
                String ticketNumberString = ticketNumber.substring(8).trim();
                ticketString = ticketString + "Server: " + server.trim() + "   #" + ticketNumberString;
            }
        }
        if (checkTime != null) {
            ticketString = ticketString + "\n" + checkTime;
        }
        if (header1text != null && !header1text.isEmpty()) {
            ticketString = ticketString + "\n" + header1text;
            if (header2text != null && !header2text.isEmpty()) {
                ticketString = ticketString + "\n" + header2text;
                if (header3text != null && !header3text.isEmpty()) {
                    ticketString = ticketString + "\n" + header3text;
                    if (header4text != null && !header4text.isEmpty()) {
                        ticketString = ticketString + "\n" + header4text;
                        if (header5text != null && !header5text.isEmpty()) {
                            ticketString = ticketString + "\n" + header5text;
                            if (header6text != null && !header6text.isEmpty()) {
                                ticketString = ticketString + "\n" + header6text;
                            }
                        }
                    }
                }
            }
        } else {
            ticketString = ticketString + "\n";
        }
        return ticketString;
    }

    /**
     * Moves a wall-clock start time onto the SystemClock.elapsedRealtime timeline, so that
     * elapsedRealtime minus the result is the time since the start: a start 60,000 ms ago with
     * elapsedRealtime at 500,000 gives 440,000. A start of 0 or less returns the current
     * elapsedRealtime, meaning zero elapsed.
     */
    private long getSecondsChro(long sTime) {

        if (sTime > 0) {

            long syncDate = System.currentTimeMillis() - sTime;
            return SystemClock.elapsedRealtime() - syncDate;
        } else {
            return SystemClock.elapsedRealtime();

        }

    }


    /**
     * Three lines separated by "\n\r": header, table or transaction number, and order time.
     */
    public void setTextNameText(Screen current, TextView textName) {
        textName.setText(current.screenHeader + "\n\r" + getTableNumberOrTransNumber(current) + "\n\r" + current.timeOfOrderToString()); // date present on screen time of order
    }

    /**
     * A tableNum of 0 means no table, so the transaction number is shown instead.
     */
    public String getTableNumberOrTransNumber(Screen current) {
        String transNumText = "";

            if (current.tableNum == 0) {
                transNumText = Integer.toString(current.transNum);
            } else {
                transNumText = Integer.toString(current.tableNum);
            }
        return transNumText;
    }



    /**
     * Removes the header background and blanks both separator images; View.setBackground exists
     * only from API 16, so older devices use setBackgroundDrawable.
     */
    public void clearHeaderBackgroundColor(LinearLayout headerLayout, ImageView headerLine1, ImageView headerLine2) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            headerLayout.setBackgroundDrawable(null);
        } else {
            headerLayout.setBackground(null);
        }
        headerLine1.setImageResource(android.R.color.transparent);
        headerLine2.setImageResource(android.R.color.transparent);
    }

    /**
     * Colours a header by its text, checked case-insensitively in this order: "dt" or "drive thru"
     * gives dtgreen, then the online-order, pre-paid and pick-up spellings give aqua, then togo,
     * to-go or to go give togored; anything else, and null or empty text, give dinein. The first
     * match wins, so "DT To Go" is green.
     */
    public void setHeaderBackgroundColor(LinearLayout headerLayout, String headerText, TextView textName, TextView textTime) {
        if (headerText != null && !headerText.isEmpty()) {
            if (headerText.toLowerCase().contains("dt") || headerText.toLowerCase(Locale.US).contains("drive thru")) {
                headerLayout.setBackgroundColor(getResources().getColor(R.color.dtgreen));
            } else if (headerText.toLowerCase().contains("togoorder.com") || headerText.toLowerCase().contains("pre-paid") || headerText.toLowerCase().contains("pickup") || headerText.toLowerCase().contains("pick-up") || headerText.toLowerCase().contains("pick up") ) {
                headerLayout.setBackgroundColor(getResources().getColor(R.color.aqua));
            } else if (headerText.toLowerCase().contains("togo") || headerText.toLowerCase().contains("to-go") || headerText.toLowerCase().contains("to go")) {
                headerLayout.setBackgroundColor(getResources().getColor(R.color.togored));
            } else {
                headerLayout.setBackgroundColor(getResources().getColor(R.color.dinein));
            }
        } else {
            headerLayout.setBackgroundColor(getResources().getColor(R.color.dinein));
        }
    }

    private void setupBumpButtons() {
        getButtonHeight();
        KdsApplication.KitVideo.getNoPanels();
        app.KitVideo.getIsPresentationDisplay();
        KdsApplication.KitVideo.getSplitScreen();
    }


    /**
     * Shows top, bottom and total open-ticket counts from the static lists; skipped while the
     * settings screen is open.
     */
    public void updatePresentationHeader() {
        if (!isMenuUp) {
            int top = screenArray.size();

            int bottom = screenArraybtm.size();

            int total = top + bottom;
            currentOrdersTop.setText("Orders Open   Top: " + Integer.toString(top));
            currentOrdersBtm.setText("Bottom: " + Integer.toString(bottom));
            totalOrders.setText("Total: " + Integer.toString(total));
        }
    }

    /**
     * Refreshes the title and, when updataControlData is raised, clears it and saves the device
     * record once.
     */
    public void webServiceCalltoFBForNewPOSTrans() {
        setMainTitle();
        if (updataControlData) {
            updataControlData = false;
            insertDeviceDataRecord();
        }
    }

    /**
     * Downloads an APK from the URL passed to execute into Download/Kds.apk on external storage,
     * keeps it only if isSignedLikeThisApp accepts it, and opens the package installer. Any
     * exception marks the download as failed.
     */
    public class AsyncUpdateKDSapk extends AsyncTask<String, Void, Void> {

        private File fileOutput;
        private String path, fileName;
        private Context appcontext;

        /**
         * Must be called before execute, because doInBackground starts the installer through this
         * context.
         */
        public void setContext(Context appcon) {
            appcontext = appcon;

        }

        @Override
        protected Void doInBackground(String... params) {

            try {
                fileName = "Kds.apk";
                String link = params[0];
                URL url = new URL(link);
                HttpURLConnection httpConnection = (HttpURLConnection) url.openConnection();
                httpConnection.setRequestMethod("GET");
                httpConnection.setDoOutput(false);
                httpConnection.connect();

                path = Environment.getExternalStorageDirectory().toString() + "/Download/";
                File file = new File(path);
                file.mkdirs();

                fileOutput = new File(file, fileName);
                // An existing Kds.apk is deleted before writing, so each download starts from an
                // empty file.
                if (fileOutput.exists()) {
                    fileOutput.delete();
                }
                FileOutputStream fos = new FileOutputStream(fileOutput);
                InputStream is = httpConnection.getInputStream();
                byte[] buffer = new byte[1024];
                int bytesRead = 0;
                while ((bytesRead = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, bytesRead);
                }
                fos.close();
                is.close();
                // A file that fails the signature comparison is deleted and reported as a failed
                // download.
                if (!isSignedLikeThisApp(fileOutput.getAbsolutePath())) {
                    fileOutput.delete();
                    downloadSuccessful = false;
                    return null;
                }
                // ACTION_VIEW with the package-archive MIME type hands the file to the system
                // installer; FLAG_ACTIVITY_NEW_TASK lets the start come from a non-activity
                // context.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(new File(path + fileName)), "application/vnd.android.package-archive");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                appcontext.startActivity(intent);
                downloadSuccessful = true;
                return null;
            } catch (Exception e) {
                downloadSuccessful = false;
            }
            return null;

        }

        /**
         * Runs on the UI thread: an error dialog on failure, otherwise a short toast.
         */
        @Override
        protected void onPostExecute(Void result) {
            if (downloadSuccessful == false) {
                AlertDialog.Builder updateKDS = new AlertDialog.Builder(FlowActivity.this);
                updateKDS.setTitle("Error");
                updateKDS.setMessage("There was an error updating the KDS application.");
                updateKDS.setNegativeButton("Close", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                AlertDialog buildUpdateKDS = updateKDS.create();
                buildUpdateKDS.show();
            } else {
                Toast.makeText(FlowActivity.this, "Downloading", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Result shared between AsyncUpdateKDSapk's background work and its onPostExecute.
     */
    private boolean downloadSuccessful;

    /**
     * Accepts an archive only when it parses, declares this app's package name, carries at least
     * one signature, and its signature array equals the installed app's element by element in the
     * same order; any exception counts as a mismatch.
     */
    private boolean isSignedLikeThisApp(String apkPath) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo downloaded = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            // A null result means the file could not be read as a package archive.
            if (downloaded == null || !getPackageName().equals(downloaded.packageName)
                    || downloaded.signatures == null || downloaded.signatures.length == 0) {
                return false;
            }
            return Arrays.equals(downloaded.signatures, installed.signatures);
        } catch (Exception e) {
            return false;
        }
    }


    /**
     * Rebuilds screenArray from all open DBAdapter.SQUARE tickets and sets numScreenRecords to the
     * resulting size. The static field is replaced with the new list, not edited in place; a
     * failure on the first row returns without touching either.
     */
    private void postDataToSCREENTRAN() {
        long timeBump;
        String timeStore, timeOrder;
        int btm, pos;
        ArrayList<Screen> currentScreenArray = new ArrayList<Screen>();
        Cursor cpos;
        try {
            SQLiteDatabase mDatabase = DBAdapter.getInstance().openDatabase();

            try {
                cpos = db.getAllPOSTrans(mDatabase);
                if (cpos.moveToFirst()) {
                    pos = cpos.getInt(cpos.getColumnIndex("pos"));
                    long ticketID = cpos.getLong(cpos.getColumnIndexOrThrow("ticketID"));
                    timeOrder = cpos.getString(cpos.getColumnIndex("timeOrder"));
                    timeStore = cpos.getString(cpos.getColumnIndex("timeStore"));
                    timeBump = cpos.getLong(cpos.getColumnIndex("timeBump"));
                    btm = cpos.getInt(cpos.getColumnIndex("btm"));
                    boolean newOrder = true;
                    if (newOrder) {
                        if (pos == DBAdapter.SQUARE) {
                            ArrayList<Screen> squareScreens = getSquareOrder(ticketID, pos, timeOrder, timeBump, btm);
                            if (squareScreens.size() > 0) {
                                for (int i = 0; i < squareScreens.size(); i++) {
                                    currentScreenArray.add(squareScreens.get(i));
                                }
                            }
                        }
                    }
                }
            } catch (Exception err) {
                DBAdapter.getInstance().closeDatabase();
                return;
            }
            while (cpos.moveToNext()) {
                pos = cpos.getInt(cpos.getColumnIndex("pos"));
                long ticketID = cpos.getLong(cpos.getColumnIndexOrThrow("ticketID"));
                timeStore = cpos.getString(cpos.getColumnIndex("timeStore"));
                timeOrder = cpos.getString(cpos.getColumnIndex("timeOrder"));
                timeBump = cpos.getLong(cpos.getColumnIndex("timeBump"));
                btm = cpos.getInt(cpos.getColumnIndex("btm"));
                boolean newOrder = true;
                if (newOrder) {
                    if (pos == DBAdapter.SQUARE) {
                        ArrayList<Screen> squareScreens = getSquareOrder(ticketID, pos, timeOrder, timeBump, btm);
                        if (squareScreens.size() > 0) {
                            for (int i = 0; i < squareScreens.size(); i++) {
                                currentScreenArray.add(squareScreens.get(i));
                            }
                        }
                    }
                }
            }
            // Overwrites the increments getSquareOrder made during this pass with the final count.
            numScreenRecords = currentScreenArray.size();
            screenArray = currentScreenArray;

            cpos.close();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        DBAdapter.getInstance().closeDatabase();

    }

    /**
     * Sizes a bump button. Outside presentation mode its width is display width over the panel
     * count (1920 px over 5 panels gives 384) and its height is buttonHeight; in presentation mode
     * only the width changes, to buttonWidth. A panel count of 0 makes the division throw.
     */
    public void setupBumpButtonWidthHeight(Button buttonBump, int buttonHeight) {
        int panels = app.KitVideo.getNoPanels();
        int width = 1;
        if (!app.KitVideo.getIsPresentationDisplay()) {
            width = (KdsApplication.KitVideo.getDisplayWidth() / panels);
        } else {
            width = buttonWidth;
        }
        buttonBump.setWidth(width);
        if (!app.KitVideo.getIsPresentationDisplay()) {
            buttonBump.setHeight(buttonHeight);
        }
    }

    private long lastBump = 0;
    /**
     * The default greenrobot EventBus; this activity is registered only between onResume and
     * onPause, so TicketEvents posted while it is paused do not reach updateScreen.
     */
    private EventBus bus = EventBus.getDefault();

    /**
     * Callback contracts for asynchronous work that reports back to this activity.
     */
    public interface OnPostListener {
        public void onPostExecute(boolean isSuccessed);
    }

    public interface OnMethodExecuteListener {
        public void onPostExecute(long methodCode, JSONObject jsonResultObj);
    }
    public interface OnMethodExecuteListener_str {
        public void onPostExecute(long methodCode, String Result);
    }

    public interface OnServerCheckListener {
        public void onPostExecute(boolean isSuccessed, String Message) throws XmlPullParserException, IOException, ParseException;
    }

    /**
     * Content root view, set in setTabletContentView.
     */
    private View root = null;

    /**
     * Empty override: the Back key does nothing here instead of finishing the activity.
     */
    @Override
    public void onBackPressed() {

    }
    /**
     * Opens the help dialog at start-up unless the stored donotshow flag is true.
     */
    public void checkIfNeedToShowHelpDocument() {
        boolean doNotShow = getDoNotShowHelpValue();
        if (!doNotShow) {
            //Display
            showHelpDialog();
        }
    }


    //If the dont show checkbox was ever checked, there will be a value in memory
    public boolean getDoNotShowHelpValue() {
        //Read from where updateHelp wrote to
        SharedPreferences settings = getBaseContext().getSharedPreferences("HELP", Context.MODE_PRIVATE);
        // A missing value counts as false, so help shows until the user disables it.
        return settings.getBoolean("donotshow", false);
    }

    /**
     * Stores the choice made with the help dialog's second button in the HELP preferences file.
     */
    public void updateHelp(boolean state) {
        //write new value to memory so we can find it again
        SharedPreferences sharedPref = getBaseContext().getSharedPreferences("HELP", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("donotshow", state);
        // commit writes synchronously, so the flag is stored before the dialog goes away.
        editor.commit();
    }

    /**
     * Help dialog at least half the visible window frame in each dimension. Its second button
     * flips the start-up setting: it reads Enable on Start while help is disabled and Disable on
     * Start otherwise.
     */
    public void showHelpDialog() {
        Rect displayRectangle = new Rect();
        Window window = this.getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
        View dialoglayout = getLayoutInflater().inflate(R.layout.help, null);
        dialoglayout.setMinimumWidth((int) (displayRectangle.width() * 0.5f));
        dialoglayout.setMinimumHeight((int) (displayRectangle.height() * 0.5f));
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();

            }
        });
        boolean doNotShow = getDoNotShowHelpValue();
        if (doNotShow) {
            alertDialogBuilder.setNegativeButton("Enable on Start", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    updateHelp(false);
                }
            });
        } else {
            //"Disable on Start" Dialog, Show Normal
            alertDialogBuilder.setNegativeButton("Disable on Start", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    updateHelp(true);
                }
            });
        }
        alertDialogBuilder.setView(dialoglayout);
        alertDialogBuilder.show();

    }

}
