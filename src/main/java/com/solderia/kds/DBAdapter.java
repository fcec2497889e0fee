/*
 * Persists order tickets, their per-source header and item rows, network devices, display settings
 * and queued printer text in one SQLite database reached through a process-wide singleton.
 * initializeInstance must run once before getInstance, and every access goes through openDatabase
 * and closeDatabase, which share one reference-counted writable connection so nested users don't
 * close it under each other. Self-contained methods open, run one statement and release;
 * cursor-returning queries take the caller's open database and hand back a cursor already on its
 * first row. A ticket's life is tracked in POSTRANS through btm, timeBump, recalled, order_id and
 * postStatus, which the insert, update and query methods move it between.
 */
package com.solderia.kds;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Holds the column-name constants shared with callers, the schema SQL for every table, and the
 * singleton's connection state.
 */
public class DBAdapter {

    /**
     * Column names are public so callers can look up indexes in the returned cursors; each must
     * match the spelling used in the create statements below, apart from letter case, which SQLite
     * ignores in identifiers.
     */
    public static final String KEY_TICKETID = "ticketID";
    public static final String KEY_TMORDER = "timeOrder";
    public static final String KEY_TMSTORE = "timeStore";
    public static final String KEY_TMBUMP = "timeBump";
    public static final String KEY_POS = "pos";
    public static final String KEY_BTM = "btm";
    public static final String KEY_RECALLED = "recalled";
    public static final String KEY_TABLENAME = "tableName";
    public static final String KEY_TABLENO = "tableNO";
    public static final String KEY_SERVERNAME = "serverName";
    public static final String KEY_TICKETNAME = "ticketName";
    public static final String KEY_TERMNAME = "termName";
    public static final String KEY_TICKETNUMBER = "ticketNumber";
    public static final String KEY_ITEMNAME = "itemName";
    public static final String KEY_ITEMQTY = "itemQty";
    public static final String KEY_MOD1 = "mod1";
    public static final String KEY_DEVICEIP = "deviceIP";
    public static final String KEY_DEVICENAME = "deviceName";
    public static final String KEY_DEVICETYPE = "deviceType";
    public static final String KEY_PRINTERIP = "printerIP";
    public static final String KEY_PRINTERTYPE = "printerType";
    public static final String KEY_PRINTERMACADDRESS = "printerMacAddress";
    public static final String PRINTERTYPE_LABEL = "LABEL";
    public static final String KEY_POSTED_STATUS = "postStatus";
    public static final String KEY_ACTIVE = "active";
    public static final String KEY_TRANSNUM = "transNum";
    public static final String KEY_DEST = "dest";
    public static final String KEY_ORDER_ID = "order_id";
    public static final String KEY_ORDERED_AT = "ordered_at";
    public static final String KEY_HEADER1 = "header1";
    public static final String KEY_HEADER2 = "header2";
    public static final String KEY_HEADER3 = "header3";
    public static final String KEY_HEADER4 = "header4";
    public static final String KEY_HEADER5 = "header5";
    public static final String KEY_HEADER6 = "header6";
    public static final String KEY_POS_TYPE = "posType";
    public static final String KEY_PRINTER_DATA = "printerText";
    /**
     * Unlike the other table names this one is public, and it is the name both insertTOGOORDER and
     * checkIfToGoOrderExists use.
     */
    public static final String DATABASE_TABLE_TOGOORDER = "TOGOORDER";
    public static final String KEY_TRANSID = "transid";
    public static final String KEY_DATETIME = "datetime";
    public static final String KEY_TIME_RECEIVED = "datetimereceived";
    public static final String KEY_STORENAME = "storeName";
    public static final String KEY_AUTOPRINT_TOGOORDERCOM = "autoPrintToGoOrderCom";
    public static final String KEY_AUTOPRINT_TOGO = "autoPrintToGo";
    public static final String KEY_BUMPTOPRINT_TOGOORDERCOM = "bumpPrintToGoOrderCom";
    public static final String KEY_BUMPTOPRINT_TOGO = "bumpPrintToGo";
    public static final String KEY_CONCEPT = "concept";
    public static final String KEY_GPSTOREID = "gpstoreid";
    /**
     * Screen-type codes: SMALL is 0, PRESENTATION is 1 and LARGE is 2.
     */
    public static final int SCREENTYPE_SMALL = 0;
    public static final int SCREENTYPE_LARGE = 2;
    public static final int SCREENTYPE_PRESENTATION = 1;
    /**
     * KDS_VALUE equals the deviceType '1' that getAllKDS and getAllActiveKDS filter on.
     */
    public static final int KDS_VALUE = 1;
    /**
     * Source codes; ALOHA, LEAF and SQUARE each have their own header table and item table defined
     * below, all keyed by ticketID.
     */
    public static final int ALOHA = 1;
    public static final int LEAF = 2;
    public static final int TOGOORDER = 3;
    public static final int SQUARE = 4;
    public static final int USE_WITH_BOH = 1;
    public static final int USE_WITHOUT_BOH = 2;
    public static final int USE_BOTH = 3;
    public static final int USE_TO_GO_ORDER_ONLY = 4;
    public static final int USE_AS_PRINTER = 5;
    public static final int VERTICAL_FLOW_LAYOUT = 3;
    /**
     * The PRINTER_* codes 2 to 5 are the deviceType values the printer queries below compare
     * against as quoted literals, while KDS devices use 1.
     */
    public static final int PRINTER_STAR = 2;
    public static final int POS360 = 2;
    public static final int PRINTER_BROTHER_LABEL = 3;
    public static final int PRINTER_EPSON = 4;
    public static final int PRINTER_BIXOLON_SRP_350IIOBE = 5;
    int id = 0;
    // DB BASIC INFO
    private static final String KEY_ROWID = "_id";
    /**
     * File name handed to SQLiteOpenHelper, which keeps the database in the app's private database
     * directory.
     */
    private static final String DATABASE_NAME = "KDSFRESH";
    private static final String DATABASE_TABLE_POS = "POSTRANS";
    private static final String DATABASE_TABLE_ALOHA = "POSTRANS_ALOHA";
    private static final String DATABASE_TABLE_LEAF = "POSTRANS_LEAF";
    private static final String DATABASE_TABLE_SQUARE = "POSTRANS_SQUARE";
    private static final String DATABASE_TABLE_ITEMS_ALOHA = "POSTRANS_ITEMS_ALOHA";
    private static final String DATABASE_TABLE_ITEMS_LEAF = "POSTRANS_ITEMS_LEAF";
    private static final String DATABASE_TABLE_ITEMS_SQUARE = "POSTRANS_ITEMS_SQUARE";
    private static final String DATABASE_TABLE_DEVICES = "DEVICES";
    private static final String DATABASE_TABLE_DEVICE_INFO = "DEVICE_INFO";
    private static final String DATABASE_TABLE_LABELPRINTER_SETTINGS = "LABELPRINTER_SETTINGS";
    private static final String DATABASE_TOGOORDERSETTINGS = "TOGOORDER_SETTINGS";
    private static final String DATABASE_TABLE_PRINTER_DATA = "POS_PRINTER_DATA";
    /**
     * Raising DATABASE_VERSION makes SQLiteOpenHelper call onUpgrade on installs holding an older
     * version, and onUpgrade drops every table and recreates it, so all stored tickets, devices
     * and settings are lost on that change.
     */
    private static final int DATABASE_VERSION = 25;
    /**
     * POSTRANS holds one row per ticket; ticketID links it to the per-source header and item
     * tables, which declare no foreign keys, so the delete methods remove the matching rows from
     * all three tables by hand.
     */
    private static final String DATABASE_CREATE =

            " create table "
                    + DATABASE_TABLE_POS
                    + " ( "
                    + " _id integer primary key autoincrement, "
                    + " pos integer not null, "
                    + " ticketID bigint not null, "
                    + " timeOrder text , "
                    + " timeStore text , "
                    + " timeBump bigint , "
                    + " btm integer not null, "
                    + " recalled bigint, "
                    + " ordered_at text, "
                    + " order_id integer, "
                    + " postStatus integer "
                    + ");";

    /**
     * SCREENTRANS is created in onCreate and dropped in onUpgrade, but its name is written out
     * literally in both places rather than held in a constant.
     */
    private static final String DATABASE_CREATE_SCREEN =
            " create table "
                    + " SCREENTRANS "
                    + " ( "
                    + " _id integer primary key autoincrement, "
                    + " screenID integer not null, "
                    + " screenHeader text not null, "
                    + " timeCounter integer, "
                    + " orderDest text, "
                    + " tableName text, "
                    + " tableNum integer, "
                    + " screenDisplay text not null, "
                    + " timeStore text , "
                    + " timeBump text , "
                    + " transNum integer not null, "
                    + " slotNum integer not null, "
                    + " btm integer not null"
                    + ");";
    /**
     * Each insertDeviceDataRecord call appends one row here, using literal column keys that must
     * match these names up to letter case.
     */
    private static final String DATABASE_CREATE_DEVICE_INFO =
            " create table "
                    + " DEVICE_INFO "
                    + " ( "
                    + " _id integer primary key autoincrement, "
                    + " screenID integer not null, "
                    + " screenIP text, "
                    + " serverIP text, "
                    + " httpVideo text, "
                    + " httpVideoCheck text, "
                    + " httpTrans text ,"
                    + " httpRevCenter text ,"
                    + " httpBumpUpdate text ,"
                    + " httpRecipe text ,"
                    + " httpUpdateKDS text ,"
                    + " httpBumpTime text ,"
                    + " panelDefColor integer,"
                    + " panelColor integer,"
                    + " panelBumpColor integer,"
                    + " panelCautionColor integer,"
                    + " panelLateColor integer,"
                    + " timeCautionColor integer,"
                    + " timeLateColor integer,"
                    + " dtTimeCautionColor integer,"
                    + " dtTimeLateColor integer,"
                    + " panelText integer,"
                    + " hdrColorTogo integer,"
                    + " hdrColorDTtogo integer,"
                    + " bumpButtonHeightLocation integer,"
                    + " itemText integer,"
                    + " msgflg integer,"
                    + " numpanels integer,"
                    + " btnsOnTop integer,"
                    + " dateUpdate text,"
                    + " pos integer,"
                    + " splitScreen integer,"
                    + " presentation integer,"
                    + " posType integer "
                    + " );";

    /**
     * active is stored as 0 or 1 by insertDevice, and deviceType holds the codes that the printer
     * and KDS queries test.
     */
    private static final String DATABASE_CREATE_DEVICES_TABLE =
            " create table "
                    + " DEVICES "
                    + " ( "
                    + " _id integer primary key autoincrement, "
                    + " deviceIP text not null, "
                    + " deviceName text not null, "
                    + " active int , "
                    + " deviceType int "
                    + ");";

    /**
     * Header rows keyed by ticketID; getPOSTransAloha inner-joins them to POSTRANS_ITEMS_ALOHA, so
     * both tables need rows for a ticket to appear.
     */
    private static final String DATABASE_CREATE_POSTRANS_ALOHA =
            " create table "
                    + " POSTRANS_ALOHA "
                    + " ( "
                    + " _id integer primary key autoincrement, "
                    + " ticketID bigint not null, "
                    + " tableName text , "
                    + " tableNO integer , "
                    + " transNum integer not null "
                    + ");";

    /**
     * Header rows holding a ticket number, a server name and six free header lines, joined to
     * POSTRANS_ITEMS_LEAF by getPOSTransLeaf.
     */
    private static final String DATABASE_CREATE_POSTRANS_LEAF =
            " create table "
                    + " POSTRANS_LEAF "
                    + " ( "
                    + " _id integer primary key autoincrement, "
                    + " ticketID bigint not null, "
                    + " ticketNumber text, "
                    + " serverName text, "
                    + " header1 text, "
                    + " header2 text, "
                    + " header3 text, "
                    + " header4 text, "
                    + " header5 text, "
                    + " header6 text "
                    + ");";

    /**
     * ticketName here is the value checkIfOrderNameExists matches when it looks for an earlier
     * open ticket with the same name.
     */
    private static final String DATABASE_CREATE_POSTRANS_SQUARE =
            " create table "
                    + " POSTRANS_SQUARE "
                    + " ( "
                    + " _id integer primary key autoincrement, "
                    + " ticketID bigint not null, "
                    + " ticketName text, "
                    + " termName text "
                    + ");";
    /**
     * itemQty is declared integer here but text in the other two item tables, matching the int and
     * String parameters of their insert methods, so readers use the getter that fits each source.
     */
    private static final String DATABASE_CREATE_ITEMS_ALOHA =
            " create table "
                    + " POSTRANS_ITEMS_ALOHA "
                    + " ( "
                    + " _id integer primary key autoincrement, "
                    + " ticketID bigint not null, "
                    + " itemName text not null, "
                    + " itemQty integer not null, "
                    + " mod1 integer "
                    + ");";
    private static final String DATABASE_CREATE_ITEMS_LEAF =
            " create table "
                    + " POSTRANS_ITEMS_LEAF "
                    + " ( "
                    + " _id integer primary key autoincrement, "
                    + " ticketID bigint not null, "
                    + " itemName text, "
                    + " itemQty text "
                    + ");";
    private static final String DATABASE_CREATE_ITEMS_SQUARE =
            " create table "
                    + " POSTRANS_ITEMS_SQUARE "
                    + " ( "
                    + " _id integer primary key autoincrement, "
                    + " ticketID bigint not null, "
                    + " itemName text, "
                    + " itemQty text "
                    + ");";

    /**
     * A queue of raw printer text: getOrdersReceivedAsPrinter reads it in _id order and
     * deletePrinterData removes one entry by _id.
     */
    private static final String DATABASE_CREATE_POS_PRINTER_DATA =
            " create table "
                    + " POS_PRINTER_DATA "
                    + " ( "
                    + " _id integer primary key autoincrement, "
                    + " printerText text not null "
                    + ");";
    /**
     * One row per received to-go order; checkIfToGoOrderExists looks up transid here, and
     * datetimereceived holds the long passed to insertTOGOORDER.
     */
    private static final String DATABASE_CREATE_TOGOORDER =
            " create table "
                    + " TOGOORDER "
                    + " ( "
                    + " _id integer primary key autoincrement, "
                    + " transid integer, "
                    + " datetime text, "
                    + " datetimereceived bigint "
                    + ");";

    /**
     * insertToGoOrderSettings appends a row per call, and getToGoOrderSettings returns all rows
     * positioned on the first one.
     */
    private static final String DATABASE_CREATE_TOGOORDER_SETTINGS =
            " create table "
                    + " TOGOORDER_SETTINGS "
                    + " ( "
                    + " _id integer primary key autoincrement, "
                    + " storeName text, "
                    + " concept text, "
                    + " gpstoreid text "
                    + ");";

    /**
     * Four 0/1 flags; insertLabelPrinterSettings appends a row per call and
     * updateLabelPrinterSettings rewrites every row at once.
     */
    private static final String DATABASE_CREATE_LABELPRINTER_SETTINGS =
            " create table "
                    + " LABELPRINTER_SETTINGS "
                    + " ( "
                    + " _id integer primary key autoincrement, "
                    + " autoPrintToGoOrderCom integer, "
                    + " autoPrintToGo integer, "
                    + " bumpPrintToGoOrderCom integer, "
                    + " bumpPrintToGo integer "
                    + " );";


    // to prevent multiple instances creating database
    private static DBAdapter instance;

    /**
     * Static because initializeInstance sets it once alongside the instance; it supplies the
     * connection that openDatabase hands out.
     */
    private static SQLiteOpenHelper mDatabaseHelper;

    //Database open/upgrade helper
    private DatabaseHelper DBHelper = null;
    /**
     * The shared connection, set when the open count rises from 0 to 1 and closed when it falls
     * back to 0.
     */
    private SQLiteDatabase mDatabase;
    /**
     * Counts openDatabase calls not yet matched by closeDatabase; each open must be paired with
     * exactly one close, or the connection either stays open or is closed while another caller
     * still uses it.
     */
    private AtomicInteger mOpenCounter = new AtomicInteger();
    private static final String TAG = "DBAdapter";

    // this method is used to make this class singleton class
    public static synchronized void initializeInstance(Context context) {
        // Only the first call builds the instance and helper; later calls, even with a different
        // Context, change nothing.
        if (instance == null) {
            instance = new DBAdapter();
            // Building the helper does not touch the file; SQLiteOpenHelper opens, creates or
            // upgrades it on the first getWritableDatabase.
            mDatabaseHelper = new DatabaseHelper(context);
        }
    }

    public static synchronized DBAdapter getInstance() {

        // Any method that reaches the database through getInstance fails here until
        // initializeInstance has run.
        if (instance == null) {
            throw new IllegalStateException(DBAdapter.class.getSimpleName() +
                    " is not initialized, call initializeInstance(..) method first.");
        }

        return instance;
    }

    public synchronized SQLiteDatabase openDatabase() {

        // Example: two nested users call open, taking the count to 1 and then 2, and both get the
        // connection fetched on the first call; their closes bring it to 1 and then 0, and only
        // the last one closes it.
        if (mOpenCounter.incrementAndGet() == 1) {
            // Opening new database
            mDatabase = mDatabaseHelper.getWritableDatabase();
        }
        return mDatabase;
    }

    public synchronized void closeDatabase() {

        // Only the close that brings the count back to zero closes the connection; earlier closes
        // just decrement.
        if (mOpenCounter.decrementAndGet() == 0) {
            // Closing database
            mDatabase.close();

        }
    }

    /*************************************
     * INSERT record every order received
     */

    public long insertPOSTRANSRecord(int pos, long ticketid, String tmorder, String tmstore, long tmbump, int btm, long recalled) {
        // Each self-contained method opens the shared connection, runs one statement and releases
        // it; the local mDatabase shadows the field but refers to the same shared connection.
        SQLiteDatabase mDatabase = DBAdapter.getInstance().openDatabase();

        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_POS, pos);
        initialValues.put(KEY_TICKETID, ticketid);
        initialValues.put(KEY_TMORDER, tmorder);
        initialValues.put(KEY_TMSTORE, tmstore);
        initialValues.put(KEY_TMBUMP, tmbump);
        initialValues.put(KEY_RECALLED, recalled);
        initialValues.put(KEY_BTM, btm);
        // A new ticket starts with order_id 0 and postStatus 0, which is what places it in
        // getAllPOSTransToPost until setOrderPostedSuccessful fills in order_id.
        initialValues.put(KEY_ORDER_ID, 0);
        initialValues.put(KEY_POSTED_STATUS, 0);
        // insert returns the new row's _id, or -1 when SQLite rejects the row, and that value is
        // passed straight back.
        long value = mDatabase.insert(DATABASE_TABLE_POS, null, initialValues);
        DBAdapter.getInstance().closeDatabase();
        return value;
    }

    public long insertPOS_Printer_Data_Record(String printerText) {
        SQLiteDatabase mDatabase = DBAdapter.getInstance().openDatabase();
        ContentValues initialValues = new ContentValues();
        // printerText is declared not null, so a null argument makes insert fail and this method
        // return -1.
        initialValues.put(KEY_PRINTER_DATA, printerText);
        long value = mDatabase.insert(DATABASE_TABLE_PRINTER_DATA, null, initialValues);
        DBAdapter.getInstance().closeDatabase();
        return value;
    }

    /**
     * Calling this twice for the same ticketID adds a second header row, and getPOSTransAloha's
     * join then returns each item once per header row.
     */
    public long insertPOSTRANSALOHARECORD(long ticketid, String tableName, int tableNo, int transNum) {
        SQLiteDatabase mDatabase = DBAdapter.getInstance().openDatabase();

        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_TICKETID, ticketid);
        initialValues.put(KEY_TABLENAME, tableName);
        initialValues.put(KEY_TABLENO, tableNo);
        initialValues.put(KEY_TRANSNUM, transNum);

        long value = mDatabase.insert(DATABASE_TABLE_ALOHA, null, initialValues);
        DBAdapter.getInstance().closeDatabase();
        return value;
    }

    /**
     * All nine values go into one POSTRANS_LEAF row; null header strings are stored as SQL NULL
     * because none of these columns is declared not null.
     */
    public long insertPOSTRANSLeafRecord(long ticketid, String ticketnumber, String servername, String header1, String header2, String header3, String header4, String header5, String header6) {
        SQLiteDatabase mDatabase = DBAdapter.getInstance().openDatabase();

        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_TICKETID, ticketid);
        initialValues.put(KEY_TICKETNUMBER, ticketnumber);
        initialValues.put(KEY_SERVERNAME, servername);
        initialValues.put(KEY_HEADER1, header1);
        initialValues.put(KEY_HEADER2, header2);
        initialValues.put(KEY_HEADER3, header3);
        initialValues.put(KEY_HEADER4, header4);
        initialValues.put(KEY_HEADER5, header5);
        initialValues.put(KEY_HEADER6, header6);
        long value = mDatabase.insert(DATABASE_TABLE_LEAF, null, initialValues);
        DBAdapter.getInstance().closeDatabase();
        return value;
    }

    /**
     * One header row per ticket; ticketname is what checkIfOrderNameExists later compares by
     * equality.
     */
    public long insertPOSTRANSSquareRecord(long ticketid, String ticketname, String termname) {
        SQLiteDatabase mDatabase = DBAdapter.getInstance().openDatabase();

        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_TICKETID, ticketid);
        initialValues.put(KEY_TICKETNAME, ticketname);
        initialValues.put(KEY_TERMNAME, termname);
        long value = mDatabase.insert(DATABASE_TABLE_SQUARE, null, initialValues);
        DBAdapter.getInstance().closeDatabase();
        return value;
    }

    /*POSTRANS_ITEMS_TABLES*/
    public long insertPOSTRANS_ITEMS_LEAF(long ticketid, String itemqty, String itemname) {
        // One row per item, read back by getPOSTransLeaf in _id order, so items come back in the
        // order they were inserted.
        SQLiteDatabase mDatabase = DBAdapter.getInstance().openDatabase();

        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_TICKETID, ticketid);
        initialValues.put(KEY_ITEMQTY, itemqty);
        initialValues.put(KEY_ITEMNAME, itemname);

        long value = mDatabase.insert(DATABASE_TABLE_ITEMS_LEAF, null, initialValues);
        DBAdapter.getInstance().closeDatabase();
        return value;
    }

    /**
     * Same shape as the other item insert; quantity is kept as text, exactly as passed.
     */
    public long insertPOSTRANS_ITEMS_SQUARE(long ticketid, String itemqty, String itemname) {
        SQLiteDatabase mDatabase = DBAdapter.getInstance().openDatabase();

        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_TICKETID, ticketid);
        initialValues.put(KEY_ITEMQTY, itemqty);
        initialValues.put(KEY_ITEMNAME, itemname);

        long value = mDatabase.insert(DATABASE_TABLE_ITEMS_SQUARE, null, initialValues);
        DBAdapter.getInstance().closeDatabase();
        return value;
    }

    /**
     * Quantity and mod1 are stored as integers, unlike the text quantities of the other two item
     * tables.
     */
    public long insertPOSTRANS_ITEMS_ALOHA(long ticketid, int itemqty, String itemname, int mod1) {
        SQLiteDatabase mDatabase = DBAdapter.getInstance().openDatabase();

        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_TICKETID, ticketid);
        initialValues.put(KEY_ITEMQTY, itemqty);
        initialValues.put(KEY_ITEMNAME, itemname);
        initialValues.put(KEY_MOD1, mod1);

        long value = mDatabase.insert(DATABASE_TABLE_ITEMS_ALOHA, null, initialValues);
        DBAdapter.getInstance().closeDatabase();
        return value;
    }

    /**
     * Appends a DEVICE_INFO row; earlier rows stay until deleteDeviceEntries or FixDeviceInfo
     * clears them, and getDeviceInfo returns every row positioned on the first.
     */
    public long insertDeviceDataRecord(int screenID, String screenIP, String serverIP, String httpvideo, String httpvideocheck, String httptrans, String httprevcenter, String httpbu, String httprecipe, String httpuk, String httpbt, int panelDefColor, int panelColor, int panelBumpColor, int panelCautionColor, int panelLateColor, int timeCautionColor, int timeLateColor, int dtTimeCautionColor, int dtTimeLateColor, int panelText, int colortogo, int colordttogo, int bumpHeightLoc, int itemText, int msgflg, int numberPanels, int topButtons, String date, int pos, int splitScreen, int presentation, int posType) {
        SQLiteDatabase mDatabase = DBAdapter.getInstance().openDatabase();

        ContentValues initialValues = new ContentValues();
        initialValues.put("screenID", screenID);
        initialValues.put("screenIP", screenIP);
        initialValues.put("serverIP", serverIP);
        initialValues.put("httpVideo", httpvideo);
        initialValues.put("httpVideoCheck", httpvideocheck);
        initialValues.put("httpTrans", httptrans);
        initialValues.put("httpRevCenter", httprevcenter);
        initialValues.put("httpBumpUpdate", httpbu);
        initialValues.put("httpRecipe", httprecipe);
        initialValues.put("httpUpdateKDS", httpuk);
        initialValues.put("httpBumpTime", httpbt);
        initialValues.put("panelDefColor", panelDefColor);
        initialValues.put("panelColor", panelColor);
        initialValues.put("panelBumpColor", panelBumpColor);
        initialValues.put("panelCautionColor", panelCautionColor);
        initialValues.put("panelLateColor", panelLateColor);
        initialValues.put("timeCautionColor", timeCautionColor);
        initialValues.put("timeLateColor", timeLateColor);
        initialValues.put("timeCautionColor", timeCautionColor);
        initialValues.put("timeLateColor", timeLateColor);
        initialValues.put("dtTimeCautionColor", dtTimeCautionColor);
        initialValues.put("dtTimeLateColor", dtTimeLateColor);
        initialValues.put("panelText", panelText);
        initialValues.put("panelText", panelText);
        initialValues.put("hdrColorTogo", colortogo);
        initialValues.put("hdrColorDTtogo", colordttogo);
        initialValues.put("bumpButtonHeightLocation", bumpHeightLoc);
        initialValues.put("itemText", itemText);
        initialValues.put("msgflg", msgflg);
        // SQLite matches column names without regard to case, so this key fills the numpanels
        // column.
        initialValues.put("numPanels", numberPanels);
        initialValues.put("btnsOnTop", topButtons);
        initialValues.put("dateUpdate", date);
        initialValues.put("pos", pos);
        initialValues.put("splitScreen", splitScreen);
        initialValues.put("presentation", presentation);
        initialValues.put("posType", posType);

        long value = mDatabase.insert(DATABASE_TABLE_DEVICE_INFO, null, initialValues);
        DBAdapter.getInstance().closeDatabase();
        return value;
    }

    /**
     * Each flag is stored as 1 for true and 0 for false, the same mapping
     * updateLabelPrinterSettings uses.
     */
    public void insertLabelPrinterSettings(boolean autoPrintToGoOrderCom, boolean autoPrintToGo, boolean bumpPrintToGoOrderCom, boolean bumpPrintToGo) {
        int autoPrintToGoOrderComInt = 0;
        int autoPrintToGoInt = 0;
        int bumpPrintToGoOrderComInt = 0;
        int bumpPrintToGoInt = 0;
        if (autoPrintToGoOrderCom) {
            autoPrintToGoOrderComInt = 1;
        }
        if (autoPrintToGo) {
            autoPrintToGoInt = 1;
        }

        if (bumpPrintToGoOrderCom) {
            bumpPrintToGoOrderComInt = 1;
        }
        if (bumpPrintToGo) {
            bumpPrintToGoInt = 1;
        }

        SQLiteDatabase mDatabase = DBAdapter.getInstance().openDatabase();

        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_AUTOPRINT_TOGOORDERCOM, autoPrintToGoOrderComInt);
        initialValues.put(KEY_AUTOPRINT_TOGO, autoPrintToGoInt);
        initialValues.put(KEY_BUMPTOPRINT_TOGOORDERCOM, bumpPrintToGoOrderComInt);
        initialValues.put(KEY_BUMPTOPRINT_TOGO, bumpPrintToGoInt);

        // Adds a new row on every call, and the returned row id is discarded.
        mDatabase.insert(DATABASE_TABLE_LABELPRINTER_SETTINGS, null, initialValues);
        DBAdapter.getInstance().closeDatabase();
    }

    /**
     * The argument order differs from the table's column order: conceptID goes to concept,
     * gpString to gpstoreid and storeName to storeName.
     */
    public void insertToGoOrderSettings(String conceptID, String gpString, String storeName) {

        SQLiteDatabase mDatabase = DBAdapter.getInstance().openDatabase();

        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_CONCEPT, conceptID);
        initialValues.put(KEY_GPSTOREID, gpString);
        initialValues.put(KEY_STORENAME, storeName);

        mDatabase.insert(DATABASE_TOGOORDERSETTINGS, null, initialValues);
        DBAdapter.getInstance().closeDatabase();
    }

    /**
     * active becomes 1 or 0, which is the value the getAllActive queries test with active = 1.
     */
    public long insertDevice(String deviceIP, String deviceName, boolean active, int deviceType) {

        int isActive = 0;
        if (active) {
            isActive = 1;
        }
        SQLiteDatabase mDatabase = DBAdapter.getInstance().openDatabase();

        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_DEVICEIP, deviceIP);
        initialValues.put(KEY_DEVICENAME, deviceName);
        initialValues.put(KEY_ACTIVE, isActive);
        initialValues.put(KEY_DEVICETYPE, deviceType);

        long value = mDatabase.insert(DATABASE_TABLE_DEVICES, null, initialValues);
        DBAdapter.getInstance().closeDatabase();
        return value;
    }

    /**
     * checkIfToGoOrderExists later looks this row up by transid, so recording an order here makes
     * that check return true for it.
     */
    public long insertTOGOORDER(int transid, String dateTime, long timeReceived) {
        SQLiteDatabase mDatabase = DBAdapter.getInstance().openDatabase();

        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_TRANSID, transid);
        initialValues.put(KEY_DATETIME, dateTime);
        initialValues.put(KEY_TIME_RECEIVED, timeReceived);
        long value = mDatabase.insert(DATABASE_TABLE_TOGOORDER, null, initialValues);
        DBAdapter.getInstance().closeDatabase();
        return value;
    }


    /**
     * Return a list of all the Orders in the Table in order by Order Entered
     * + Unbumped Orders Only
     */
    public Cursor getAllPOSTrans(SQLiteDatabase mDatabase) {
        // Active tickets are btm 0 with timeBump 0; recalled tickets sort first by recalled
        // descending, and the rest oldest ticketID first. Example: rows (ticket 10, recalled 0),
        // (ticket 5, recalled 0) and (ticket 20, recalled 7000) come back as 20, 5, 10.
        Cursor POS_Cursor = mDatabase.rawQuery(
                "SELECT " + KEY_POS + ", " + KEY_TICKETID + ", " + KEY_TMORDER + ", " + KEY_TMSTORE + ", " + KEY_TMBUMP + ", " + KEY_BTM +
                        " from " + DATABASE_TABLE_POS
                        + " where " + KEY_BTM + " = " + "0" + " and " + KEY_TMBUMP + " = " + "0" +
                        " order by  " + KEY_RECALLED + " DESC" + ", " + KEY_TICKETID + " ASC " + " ", null);
        // The cursor comes back already on its first row; on an empty result moveToFirst returns
        // false and there is no current row, so callers check getCount first. It reads through the
        // passed database, so the caller closes it before its own closeDatabase.
        POS_Cursor.moveToFirst();
        return POS_Cursor;
    }

    public Cursor getPOSTrans(SQLiteDatabase mDatabase, long ticketid) {
        // Same filter and order as getAllPOSTrans narrowed to one ticketID, concatenated as a
        // number; the result is empty once the ticket has been bumped or has btm 1.
        Cursor POS_Cursor = mDatabase.rawQuery(
                "SELECT " + KEY_POS + ", " + KEY_TICKETID + ", " + KEY_TMORDER + ", " + KEY_TMSTORE + ", " + KEY_TMBUMP + ", " + KEY_BTM +
                        " from " + DATABASE_TABLE_POS
                        + " where " + KEY_TICKETID + " = " + ticketid + " and " + KEY_BTM + " = " + "0" + " and " + KEY_TMBUMP + " = " + "0" +
                        " order by  " + KEY_RECALLED + " DESC" + ", " + KEY_TICKETID + " ASC " + " ", null);
        POS_Cursor.moveToFirst();
        return POS_Cursor;
    }

    public Cursor getBumpedPOSTrans(SQLiteDatabase mDatabase, long ticketid) {
        // Unlike getPOSTrans this leaves out the timeBump test, so it returns the ticket whether
        // bumped or not, as long as btm is 0.
        Cursor POS_Cursor = mDatabase.rawQuery(
                "SELECT " + KEY_POS + ", " + KEY_TICKETID + ", " + KEY_TMORDER + ", " + KEY_TMSTORE + ", " + KEY_TMBUMP + ", " + KEY_BTM +
                        " from " + DATABASE_TABLE_POS
                        + " where " + KEY_TICKETID + " = " + ticketid + " and " + KEY_BTM + " = " + "0" +
                        " order by  " + KEY_RECALLED + " DESC" + ", " + KEY_TICKETID + " ASC " + " ", null);
        POS_Cursor.moveToFirst();
        return POS_Cursor;
    }

    public Cursor getAllPOSTransToPost(SQLiteDatabase mDatabase) {
        // Rows stay here while order_id is 0; bumping does not remove them because timeBump is not
        // tested, and only setOrderPostedSuccessful with a nonzero order_id does.
        Cursor POS_Cursor = mDatabase.rawQuery(
                "SELECT " + KEY_POS + ", " + KEY_TICKETID + ", " + KEY_TMORDER + ", " + KEY_TMSTORE + ", " + KEY_TMBUMP + ", " + KEY_BTM +
                        " from " + DATABASE_TABLE_POS
                        + " where " + KEY_BTM + " = " + "0" + " and " + KEY_ORDER_ID + " = " + "0" + " " +
                        " order by  " + KEY_RECALLED + " DESC" + ", " + KEY_TICKETID + " ASC " + " ", null);
        POS_Cursor.moveToFirst();
        return POS_Cursor;
    }


    public long checkIfOrderNameExists(String tnm, long tkt) {
        long ticketid = tkt;
        // The window sits just below tkt. Example: tkt 1000000 gives the open range 700000 <
        // ticketID < 1000000, so the ticket whose ID equals tkt is never matched against itself.
        long between = 300000;
        // The bounds are quoted as text, but ticketID has integer affinity, so SQLite converts
        // them and compares numerically; the join also requires the match to be unbumped in
        // POSTRANS.
        long fiveminutes = ticketid - between;

        SQLiteDatabase mDatabase = DBAdapter.getInstance().openDatabase();

        // ticket name is bound as an argument so names with quotes do not break the query
        Cursor POSSquare_Cursor = mDatabase.rawQuery("SELECT * FROM " + " " + DATABASE_TABLE_SQUARE
                + " s inner join " + DATABASE_TABLE_POS + " p" + " on p." + KEY_TICKETID + "=" + "s." + KEY_TICKETID + " "
                + "WHERE s." + KEY_TICKETNAME + " = ? and  s." + KEY_TICKETID + " > '" + fiveminutes + "' and  s." + KEY_TICKETID + " < '" + tkt + "' and  p." + KEY_TMBUMP + " = 0 ",
                new String[]{String.valueOf(tnm)});

        POSSquare_Cursor.moveToFirst();
        // The row count is taken before the connection reference is released, and the first
        // matched row is read afterwards.
        int numOfOrders = POSSquare_Cursor.getCount();
        DBAdapter.getInstance().closeDatabase();

        // With several matches the first row the cursor returns is used; the query has no ORDER
        // BY, so which one is not fixed.
        if (numOfOrders > 0) {
            try {
                ticketid = POSSquare_Cursor.getLong(POSSquare_Cursor.getColumnIndexOrThrow(KEY_TICKETID));
            } catch (Exception e) {
                // A failure reading the column falls back to 0, the same value returned when
                // nothing matched, so callers cannot tell the two apart.
                ticketid = 0;
            }
        } else {
            ticketid = 0;
        }
        POSSquare_Cursor.close();
        return ticketid;
    }

    public boolean checkIfToGoOrderExists(int transid) {
        SQLiteDatabase mDatabase = DBAdapter.getInstance().openDatabase();
        // transid is quoted, but integer affinity on the column makes the comparison numeric.
        Cursor Togo_Cursor = mDatabase.rawQuery("SELECT * FROM " + " " + DATABASE_TABLE_TOGOORDER + " WHERE " + KEY_TRANSID + " = '" + transid + "' ", null);
        Togo_Cursor.moveToFirst();
        int totalEntries = Togo_Cursor.getCount();
        Togo_Cursor.close();
        DBAdapter.getInstance().closeDatabase();
        // Any number of matching rows, duplicates included, gives true.
        if (totalEntries > 0) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Single-ticket form of getAllPOSTransToPost, with no ORDER BY because at most the rows of one
     * ticketID match.
     */
    public Cursor getPOSTransToPost(long ticketid, SQLiteDatabase mDatabase) {

        Cursor POS_Cursor = mDatabase.rawQuery(
                "SELECT " + KEY_POS + ", " + KEY_TICKETID + ", " + KEY_TMORDER + ", " + KEY_TMSTORE + ", " + KEY_TMBUMP + ", " + KEY_BTM +
                        " from " + DATABASE_TABLE_POS
                        + " where " + KEY_BTM + " = " + "0" + " and " + KEY_ORDER_ID + " = " + "0" + " and  " + KEY_TICKETID + " = " + ticketid + "", null);
        POS_Cursor.moveToFirst();
        return POS_Cursor;
    }

    public Cursor getPOSTransToBump(long ticketid, SQLiteDatabase mDatabase) {

        // A ticket qualifies once it has been posted (order_id above 0), bumped (timeBump nonzero)
        // and is on btm 0; order_id and ordered_at are returned alongside the timing columns.
        Cursor POS_Cursor = mDatabase.rawQuery(
                "SELECT " + KEY_POS + ", " + KEY_TICKETID + ", " + KEY_TMORDER + ", " + KEY_ORDERED_AT + ", " + KEY_TMBUMP + ", " + KEY_ORDER_ID + " , " + KEY_BTM +
                        " from " + DATABASE_TABLE_POS
                        + " where " + KEY_BTM + " = " + "0" + " and " + KEY_ORDER_ID + " > " + "0" + " and  " + KEY_TICKETID + " = " + ticketid + " and " + KEY_TMBUMP + " !=" + " 0", null);
        POS_Cursor.moveToFirst();
        return POS_Cursor;
    }

    public Cursor getPOSTransToRecall(long ticketid, SQLiteDatabase mDatabase) {
        // Matches a posted ticket on btm 0 whatever its timeBump, returning only its source,
        // ticketID, order_id and btm.
        Cursor POS_Cursor = mDatabase.rawQuery(
                "SELECT " + KEY_POS + ", " + KEY_TICKETID + ", " + KEY_ORDER_ID + " , " + KEY_BTM +
                        " from " + DATABASE_TABLE_POS
                        + " where " + KEY_BTM + " = " + "0" + " and " + KEY_ORDER_ID + " > " + "0" + " and  " + KEY_TICKETID + " = " + ticketid + "" , null);
        POS_Cursor.moveToFirst();
        return POS_Cursor;
    }

    public Cursor getAllPOSTransToBump(SQLiteDatabase mDatabase) {
        long oneMinute = 60000;
        long oneMinuteAgo = System.currentTimeMillis() - oneMinute;
        // Lists bumped, posted tickets whose bump has not been confirmed: setOrderBumpSuccessful
        // sets postStatus 2, which removes a ticket from this list.
        Cursor POS_Cursor = mDatabase.rawQuery(
                "SELECT " + KEY_POS + ", " + KEY_TICKETID + ", " + KEY_TMORDER + ", " + KEY_ORDERED_AT + ", " + KEY_TMBUMP + ", " + KEY_ORDER_ID + " , " + KEY_BTM +
                        " from " + DATABASE_TABLE_POS
                        + " where " + KEY_BTM + " = " + "0" + " " +
                        " and " + KEY_TMBUMP + " !=" + " 0" + " and " + KEY_POSTED_STATUS + " != 2" + " and  " + KEY_ORDER_ID + " != 0 " + "", null);
        POS_Cursor.moveToFirst();
        return POS_Cursor;
    }

    public int getCountOfPOSTransToBump() {
        long oneMinute = 60000;
        long oneMinuteAgo = System.currentTimeMillis() - oneMinute;
        // Opens its own reference, so no database argument is needed; it counts btm 0 rows with
        // postStatus other than 2, whatever their timeBump or order_id, so unposted and unbumped
        // tickets are counted too.
        Cursor POS_Cursor = DBAdapter.getInstance().openDatabase().rawQuery(
                "SELECT " + KEY_POS + ", " + KEY_TICKETID + ", " + KEY_TMORDER + ", " + KEY_ORDERED_AT + ", " + KEY_TMBUMP + ", " + KEY_ORDER_ID + " , " + KEY_BTM +
                        " from " + DATABASE_TABLE_POS
                        + " where " + KEY_BTM + " = " + "0" + " " +
                        " and " + KEY_POSTED_STATUS + " != 2", null);
        int count = POS_Cursor.getCount();
        DBAdapter.getInstance().closeDatabase();
        return count;
    }

    public int getCountOfPOSTrans() {
        // Uses the same filter as getAllPOSTrans, so the count equals that cursor's row count
        // taken at the same moment.
        Cursor POS_Cursor = DBAdapter.getInstance().openDatabase().rawQuery(
                "SELECT " + KEY_POS +
                        " from " + DATABASE_TABLE_POS
                        + " where " + KEY_BTM + " = " + "0" + " and " + KEY_TMBUMP + " = " + "0", null);
        int count = POS_Cursor.getCount();
        DBAdapter.getInstance().closeDatabase();
        Log.i("Count", "Orders : " + count);
        return count;
    }

    public void iterateOverAllPosTrans() {
        long oneMinute = 60000;
        long oneMinuteAgo = System.currentTimeMillis() - oneMinute;
        SQLiteDatabase mDatabase = DBAdapter.getInstance().openDatabase();
        Cursor cPOS = null;
        try {
            // Logs ticketID, order_id, ordered_at, timeBump and postStatus for every btm 0 row,
            // whatever its bump or post state.
            cPOS = mDatabase.rawQuery(
                    "SELECT " + KEY_POS + ", " + KEY_TICKETID + ", " + KEY_TMORDER + ", " + KEY_ORDERED_AT + ", " + KEY_TMBUMP + ", " + KEY_ORDER_ID + " , " + KEY_BTM + ", " + KEY_POSTED_STATUS +
                            " from " + DATABASE_TABLE_POS
                            + " where " + KEY_BTM + " = " + "0 " +
                            " ", null);
            cPOS.moveToFirst();
            Log.i("Count of Orders to Post", "Number" + cPOS.getCount());
            // The first row is logged before the loop because moveToFirst already sits on it and
            // moveToNext then visits the rest; on an empty table this read throws and the catch
            // only releases the database.
            Log.i("Ticket ID", ": " + cPOS.getLong(cPOS.getColumnIndexOrThrow(KEY_TICKETID)));
            Log.i("Order ID", ": " + cPOS.getInt(cPOS.getColumnIndex(KEY_ORDER_ID)));
            Log.i("Ordered At", ": " + cPOS.getString(cPOS.getColumnIndex(KEY_ORDERED_AT)));
            Log.i("Time Bump", ": " + cPOS.getLong(cPOS.getColumnIndex(KEY_TMBUMP)));
            Log.i("Posted Status", ": " + cPOS.getInt(cPOS.getColumnIndex(KEY_POSTED_STATUS)));
            while (cPOS.moveToNext()) {
                Log.i("Ticket ID", ": " + cPOS.getLong(cPOS.getColumnIndexOrThrow(KEY_TICKETID)));
                Log.i("Order ID", ": " + cPOS.getInt(cPOS.getColumnIndex(KEY_ORDER_ID)));
                Log.i("Ordered At", ": " + cPOS.getString(cPOS.getColumnIndex(KEY_ORDERED_AT)));
                Log.i("Time Bump", ": " + cPOS.getLong(cPOS.getColumnIndex(KEY_TMBUMP)));
                Log.i("Posted Status", ": " + cPOS.getInt(cPOS.getColumnIndex(KEY_POSTED_STATUS)));
            }


            // Both paths release the reference taken above so the open count stays balanced.
            DBAdapter.getInstance().closeDatabase();
        } catch (Exception e) {
            DBAdapter.getInstance().closeDatabase();
        }
    }


    // ALOHA
    public Cursor getPOSTransAloha(long ticketid, SQLiteDatabase mDatabase) {

        // One row per item, each repeating its ticket's table name, table number and transNum; a
        // ticket with items but no header row returns nothing because of the inner join, and items
        // come in insertion (_id) order.
        Cursor POSAloha_Cursor = mDatabase.rawQuery(
                "SELECT " + KEY_TABLENAME + ", " + KEY_TABLENO + ", " + "transnum" + ", " + KEY_ITEMNAME + ", " + KEY_ITEMQTY + ", " + KEY_MOD1 +
                        " from " + DATABASE_TABLE_ALOHA + " inner join " + DATABASE_TABLE_ITEMS_ALOHA + " on " + DATABASE_TABLE_ALOHA + "." + KEY_TICKETID + "=" + DATABASE_TABLE_ITEMS_ALOHA + "." + KEY_TICKETID + " "
                        + " where " + DATABASE_TABLE_ALOHA + "." + KEY_TICKETID + " = " + ticketid + " order by " + DATABASE_TABLE_ITEMS_ALOHA + "._id " + " ", null);
        POSAloha_Cursor.moveToFirst();
        return POSAloha_Cursor;
    }

    // LEAF
    public Cursor getPOSTransLeaf(long ticketid, SQLiteDatabase mDatabase) {

        // Each returned row repeats the ticket number, server and six header lines beside one
        // item, ordered by the item's _id.
        Cursor POSLeaf_Cursor = mDatabase.rawQuery(
                "SELECT " + KEY_TICKETNUMBER + ", " + KEY_SERVERNAME + ", " + KEY_HEADER1 + ", " + KEY_HEADER2 + ", " + KEY_HEADER3 + ", " + KEY_HEADER4 + ", " + KEY_HEADER5 + ", " + KEY_HEADER6 + ", " + KEY_ITEMNAME + ", " + KEY_ITEMQTY +
                        " from " + DATABASE_TABLE_LEAF + " inner join " + DATABASE_TABLE_ITEMS_LEAF + " on " + DATABASE_TABLE_LEAF + "." + KEY_TICKETID + "=" + DATABASE_TABLE_ITEMS_LEAF + "." + KEY_TICKETID + " "
                        + " where " + DATABASE_TABLE_LEAF + "." + KEY_TICKETID + " = " + ticketid + " order by " + DATABASE_TABLE_ITEMS_LEAF + "._id", null);
        POSLeaf_Cursor.moveToFirst();
        return POSLeaf_Cursor;
    }

    // SQUARE
    public Cursor getPOSTransSquare(long ticketid, SQLiteDatabase mDatabase) {

        // Each returned row pairs the ticket and terminal names with one item; the join drops
        // items whose ticket has no header row.
        Cursor POSSquare_Cursor = mDatabase.rawQuery(
                "SELECT " + KEY_TICKETNAME + ", " + KEY_TERMNAME + ", " + KEY_ITEMNAME + ", " + KEY_ITEMQTY +
                        " from " + DATABASE_TABLE_SQUARE + " inner join " + DATABASE_TABLE_ITEMS_SQUARE + " on " + DATABASE_TABLE_SQUARE + "." + KEY_TICKETID + "=" + DATABASE_TABLE_ITEMS_SQUARE + "." + KEY_TICKETID + " "
                        + " where " + DATABASE_TABLE_SQUARE + "." + KEY_TICKETID + " = " + ticketid + " order by " + DATABASE_TABLE_ITEMS_SQUARE + "._id", null);
        POSSquare_Cursor.moveToFirst();
        return POSSquare_Cursor;
    }

    public Cursor getAllPOSTransbtm(SQLiteDatabase mDatabase) {
        // Unbumped tickets on btm 1, recalled ones first and then newest ticketID first, the
        // reverse of getAllPOSTrans's ticket order.
        Cursor POS_Cursor = mDatabase.rawQuery(
                "SELECT " + KEY_POS + ", " + KEY_TICKETID + ", " + KEY_TMORDER + ", " + KEY_TMSTORE + ", " + KEY_TMBUMP + ", " + KEY_BTM +
                        " from " + DATABASE_TABLE_POS
                        + " where " + KEY_BTM + " = " + "1" + " and " + KEY_TMBUMP + " = " + "0 " +
                        " order by  " + KEY_RECALLED + " DESC" + ", " + KEY_TICKETID + " DESC " + " ", null);
        POS_Cursor.moveToFirst();
        return POS_Cursor;
    }

    // Delete device by row id
    public boolean deleteDevice(int id) {
        SQLiteDatabase mDatabase = DBAdapter.getInstance().openDatabase();
        String rowID = "" + id;
        // delete returns the number of rows removed, so the result is true only when a row with
        // that _id existed.
        boolean result = mDatabase.delete(DATABASE_TABLE_DEVICES, "_id" + "=" + rowID, null) > 0;
        DBAdapter.getInstance().closeDatabase();
        return result;
    }

    // Delete Printer Data
    public boolean deletePrinterData(long id) {
        SQLiteDatabase mDatabase = DBAdapter.getInstance().openDatabase();
        String rowID = "" + id;
        // Takes an _id as read from getOrdersReceivedAsPrinter's cursor and removes that one
        // queued entry.
        boolean result = mDatabase.delete(DATABASE_TABLE_PRINTER_DATA, "_id  = " + rowID, null) > 0;
        DBAdapter.getInstance().closeDatabase();
        return result;
    }

    // Orders received while acting as a printer
    public Cursor getOrdersReceivedAsPrinter(SQLiteDatabase mDatabase) {
        // Entries come back oldest first because _id autoincrements on each insert.
        Cursor Printer_Cursor = mDatabase.rawQuery(
                "SELECT " + KEY_ROWID + ", " + KEY_PRINTER_DATA +
                        " from " + DATABASE_TABLE_PRINTER_DATA
                        + " order by " + KEY_ROWID, null);
        Printer_Cursor.moveToFirst();
        return Printer_Cursor;
    }


    public Cursor getAllStarPrinters(SQLiteDatabase mDatabase) {
        // deviceType is compared with the text '2', but the column's integer affinity converts it,
        // so rows stored as integer 2 match. Ordering by deviceIP is textual: an IP ending .10
        // sorts before one ending .9.
        Cursor POS_Cursor = mDatabase.rawQuery(
                "SELECT " + KEY_ROWID + ", " + KEY_DEVICEIP + ", " + KEY_DEVICENAME + ", " + KEY_ACTIVE + ", " + KEY_DEVICETYPE +
                        " from " + DATABASE_TABLE_DEVICES
                        + " where "  + KEY_DEVICETYPE + " = '2' order by " + KEY_DEVICEIP, null);
        POS_Cursor.moveToFirst();
        return POS_Cursor;
    }

    public Cursor getAllActiveBrotherLabelPrinters(SQLiteDatabase mDatabase) {
        // Active devices of type 3 only; inactive ones are skipped.
        Cursor POS_Cursor = mDatabase.rawQuery(
                "SELECT " + KEY_ROWID + ", " + KEY_DEVICEIP + ", " + KEY_DEVICENAME + ", " + KEY_ACTIVE + ", " + KEY_DEVICETYPE +
                        " from " + DATABASE_TABLE_DEVICES
                        + " where " + KEY_ACTIVE + " = " + "1 and " + KEY_DEVICETYPE + " = '3' order by " + KEY_DEVICEIP, null);
        POS_Cursor.moveToFirst();
        return POS_Cursor;
    }

    public Cursor getAllBrotherLabelPrinters(SQLiteDatabase mDatabase) {
        // All type 3 devices, active or not.
        Cursor POS_Cursor = mDatabase.rawQuery(
                "SELECT " + KEY_ROWID + ", " + KEY_DEVICEIP + ", " + KEY_DEVICENAME + ", " + KEY_ACTIVE + ", " + KEY_DEVICETYPE +
                        " from " + DATABASE_TABLE_DEVICES
                        + " where "  + KEY_DEVICETYPE + " = '3' order by " + KEY_DEVICEIP, null);
        POS_Cursor.moveToFirst();
        return POS_Cursor;
    }

    public Cursor getAllActiveEpsonPrinters(SQLiteDatabase mDatabase) {
        // Active devices of type 4 only.
        Cursor POS_Cursor = mDatabase.rawQuery(
                "SELECT " + KEY_ROWID + ", " + KEY_DEVICEIP + ", " + KEY_DEVICENAME + ", " + KEY_ACTIVE + ", " + KEY_DEVICETYPE +
                        " from " + DATABASE_TABLE_DEVICES
                        + " where " + KEY_ACTIVE + " = " + "1 and " + KEY_DEVICETYPE + " = '4' order by " + KEY_DEVICEIP, null);
        POS_Cursor.moveToFirst();
        return POS_Cursor;
    }

    public Cursor getBrotherAndBixolonPrinters(SQLiteDatabase mDatabase) {
        // The parentheses keep the OR to the two type values; active is not tested, so inactive
        // devices of either type are included.
        Cursor POS_Cursor = mDatabase.rawQuery(
                "SELECT " + KEY_ROWID + ", " + KEY_DEVICEIP + ", " + KEY_DEVICENAME + ", " + KEY_ACTIVE + ", " + KEY_DEVICETYPE +
                        " from " + DATABASE_TABLE_DEVICES
                        + " where "  + "(" + KEY_DEVICETYPE + " = '3'" + " OR " + KEY_DEVICETYPE + " = '5'" + ")" + " order by " + KEY_DEVICEIP, null);
        POS_Cursor.moveToFirst();
        return POS_Cursor;
    }

    public Cursor getAllEpsonPrinters(SQLiteDatabase mDatabase) {
        // All type 4 devices, active or not.
        Cursor POS_Cursor = mDatabase.rawQuery(
                "SELECT " + KEY_ROWID + ", " + KEY_DEVICEIP + ", " + KEY_DEVICENAME + ", " + KEY_ACTIVE + ", " + KEY_DEVICETYPE +
                        " from " + DATABASE_TABLE_DEVICES
                        + " where "  + KEY_DEVICETYPE + " = '4' order by " + KEY_DEVICEIP, null);
        POS_Cursor.moveToFirst();
        return POS_Cursor;
    }


    public Cursor getAllActiveKDS(SQLiteDatabase mDatabase) {
        // Active devices of type 1 only, which is KDS_VALUE.
        Cursor POS_Cursor = mDatabase.rawQuery(
                "SELECT " + KEY_ROWID + ", " + KEY_DEVICEIP + ", " + KEY_DEVICENAME + ", " + KEY_ACTIVE + ", " + KEY_DEVICETYPE +
                        " from " + DATABASE_TABLE_DEVICES
                        + " where " + KEY_ACTIVE + " = " + "1 and " + KEY_DEVICETYPE + " = '1' order by " + KEY_DEVICEIP, null);
        POS_Cursor.moveToFirst();
        return POS_Cursor;
    }

    public Cursor getAllKDS(SQLiteDatabase mDatabase) {
        // All type 1 devices, active or not.
        Cursor POS_Cursor = mDatabase.rawQuery(
                "SELECT " + KEY_ROWID + ", " + KEY_DEVICEIP + ", " + KEY_DEVICENAME + ", " + KEY_ACTIVE + ", " + KEY_DEVICETYPE +
                        " from " + DATABASE_TABLE_DEVICES
                        + " where "  + KEY_DEVICETYPE + " = '1' order by " + KEY_DEVICEIP, null);
        POS_Cursor.moveToFirst();
        return POS_Cursor;
    }

    /**
     * Retrieve the information
     */
    public Cursor getAllPOSTransBumpedEntries(SQLiteDatabase mDatabase) {
        // Bumped, non-recalled tickets on btm 0, earliest bump first; updateTimeRecordOnPOSTRANS
        // clears recalled when it stamps timeBump, so a recalled ticket bumped again shows up
        // here.
        Cursor POSTrans_Cursor = mDatabase.rawQuery("SELECT " + KEY_TICKETID + ", " + KEY_POS + ", " + KEY_POSTED_STATUS + " FROM " + DATABASE_TABLE_POS + " "
                + " WHERE " + KEY_TMBUMP + " > 0 and " + KEY_BTM + " = 0 and " + KEY_RECALLED + " = 0 ORDER by " + KEY_TMBUMP + " ASC", null);

        POSTrans_Cursor.moveToFirst();
        return POSTrans_Cursor;
    }

    public Cursor getAllPOSTransBumpedEntriesBtm(SQLiteDatabase mDatabase) {
        // Same as getAllPOSTransBumpedEntries but for btm 1.
        Cursor POSTrans_Cursor = mDatabase.rawQuery("SELECT " + KEY_TICKETID + ", " + KEY_POS + ", " + KEY_POSTED_STATUS + " FROM " + DATABASE_TABLE_POS + " "
                + " WHERE " + KEY_TMBUMP + " > 0 and " + KEY_BTM + " = 1 and " + KEY_RECALLED + " = 0 ORDER by " + KEY_TMBUMP + " ASC", null);

        POSTrans_Cursor.moveToFirst();
        return POSTrans_Cursor;
    }

    /**
     * Retrieve the Previous Bumped Entries
     */
    public Cursor getAllPOSTransBumpedEntriesOrderByReceived(SQLiteDatabase mDatabase, int btmNum) {
        // btmNum is compared with btm as given; all columns are returned, newest ticketID first.
        Cursor POSTrans_Cursor = mDatabase.rawQuery("SELECT * FROM " + DATABASE_TABLE_POS + " "
                + " WHERE " + KEY_TMBUMP + " > 0 and " + KEY_BTM + " = " + btmNum + " and " + KEY_RECALLED + " = 0 ORDER by " + KEY_TICKETID + " DESC", null);

        POSTrans_Cursor.moveToFirst();
        return POSTrans_Cursor;
    }

    // Delete all Brother label printers
    public void deleteAllLabelPrinters() {
        SQLiteDatabase mDatabase = DBAdapter.getInstance().openDatabase();
        String qry;
        // Removes every DEVICES row whose deviceType equals PRINTER_BROTHER_LABEL (3), active or
        // not; rows of other types stay.
        qry = "Delete FROM " + DATABASE_TABLE_DEVICES + "  " +
                "Where " + KEY_DEVICETYPE + " =" + PRINTER_BROTHER_LABEL + " ;";
        mDatabase.execSQL(qry);
        DBAdapter.getInstance().closeDatabase();
    }

    public void deleteDeviceEntries() {
        SQLiteDatabase mDatabase = DBAdapter.getInstance().openDatabase();
        // Clears every DEVICE_INFO row but keeps the table, unlike FixDeviceInfo, which recreates
        // it.
        String qry = "Delete from " + DATABASE_TABLE_DEVICE_INFO + ";";
        mDatabase.execSQL(qry);
        DBAdapter.getInstance().closeDatabase();
    }


    // DELETE POSTRANS RECORD FROM DB
    public void deletePosTranRecordbyTicketID_ALOHA(long tkt) {
        SQLiteDatabase mDatabase = DBAdapter.getInstance().openDatabase();
        String qry;

        // Removes the ticket from POSTRANS, its header table and its item table; each statement
        // runs on its own, so a ticketID absent from one table just deletes nothing there.
        qry = "Delete FROM " + DATABASE_TABLE_POS + "   " +
                "Where " + KEY_TICKETID + "=" + tkt + " ;";

        mDatabase.execSQL(qry);

        qry = "Delete FROM " + DATABASE_TABLE_ALOHA + "   " +
                "Where " + KEY_TICKETID + "=" + tkt + " ;";

        mDatabase.execSQL(qry);

        qry = "Delete FROM " + DATABASE_TABLE_ITEMS_ALOHA + "   " +
                "Where " + KEY_TICKETID + "=" + tkt + " ;";

        mDatabase.execSQL(qry);
        DBAdapter.getInstance().closeDatabase();
    }

    public void deletePosTranRecordbyTicketID_LEAF(long tkt) {
        SQLiteDatabase mDatabase = DBAdapter.getInstance().openDatabase();
        String qry;

        // Same three-table delete for the LEAF tables, POSTRANS first.
        qry = "Delete FROM " + DATABASE_TABLE_POS + "   " +
                "Where " + KEY_TICKETID + "=" + tkt + " ;";

        mDatabase.execSQL(qry);

        qry = "Delete FROM " + DATABASE_TABLE_LEAF + "   " +
                "Where " + KEY_TICKETID + "=" + tkt + " ;";

        mDatabase.execSQL(qry);

        qry = "Delete FROM " + DATABASE_TABLE_ITEMS_LEAF + "   " +
                "Where " + KEY_TICKETID + "=" + tkt + " ;";

        mDatabase.execSQL(qry);
        DBAdapter.getInstance().closeDatabase();
    }

    public void deletePosTranRecordbyTicketID_SQUARE(long tkt) {
        SQLiteDatabase mDatabase = DBAdapter.getInstance().openDatabase();
        String qry;

        // Same three-table delete for the SQUARE tables, POSTRANS first.
        qry = "Delete FROM " + DATABASE_TABLE_POS + "   " +
                "Where " + KEY_TICKETID + "=" + tkt + " ;";

        mDatabase.execSQL(qry);

        qry = "Delete FROM " + DATABASE_TABLE_SQUARE + "   " +
                "Where " + KEY_TICKETID + "=" + tkt + " ;";

        mDatabase.execSQL(qry);

        qry = "Delete FROM " + DATABASE_TABLE_ITEMS_SQUARE + "   " +
                "Where " + KEY_TICKETID + "=" + tkt + " ;";

        mDatabase.execSQL(qry);
        DBAdapter.getInstance().closeDatabase();
    }


    public Cursor getDeviceInfo(SQLiteDatabase mDatabase) {
        // Returns every DEVICE_INFO row in no stated order, positioned on the first.
        Cursor POS_Cursor = mDatabase.rawQuery(
                "SELECT * "
                        + " FROM " + DATABASE_TABLE_DEVICE_INFO + " ", null);
        POS_Cursor.moveToFirst();
        return POS_Cursor;
    }

    public Cursor getLabelPrinterSettings(SQLiteDatabase mDatabase) {
        // All label-printer settings rows; callers read the first, which is the only one when a
        // single insert created the table's content.
        Cursor cursor = mDatabase.rawQuery(
                "SELECT * "
                        + " FROM " + DATABASE_TABLE_LABELPRINTER_SETTINGS + " ", null);
        cursor.moveToFirst();
        return cursor;
    }

    public Cursor getToGoOrderSettings(SQLiteDatabase mDatabase) {
        // All to-go settings rows, positioned on the first.
        Cursor cursor = mDatabase.rawQuery(
                "SELECT * "
                        + " FROM " + DATABASE_TOGOORDERSETTINGS + " ", null);
        cursor.moveToFirst();
        return cursor;
    }

    public void FixDeviceInfo() {
        SQLiteDatabase mDatabase = DBAdapter.getInstance().openDatabase();

        // Drops and recreates DEVICE_INFO from the current definition, discarding its rows; IF
        // EXISTS lets it run even when the table is missing.
        mDatabase.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_DEVICE_INFO);
        mDatabase.execSQL(DATABASE_CREATE_DEVICE_INFO);
        DBAdapter.getInstance().closeDatabase();
    }

    public void FixLabelPrinterSettings() {
        SQLiteDatabase mDatabase = DBAdapter.getInstance().openDatabase();

        // Same drop-and-recreate for the label-printer settings, which leaves the table empty, so
        // updateLabelPrinterSettings has no row to change until an insert adds one.
        mDatabase.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_LABELPRINTER_SETTINGS);
        mDatabase.execSQL(DATABASE_CREATE_LABELPRINTER_SETTINGS);
        DBAdapter.getInstance().closeDatabase();
    }

    public void FixToGoOrderSettings() {
        SQLiteDatabase mDatabase = DBAdapter.getInstance().openDatabase();

        // Same drop-and-recreate for the to-go settings, leaving the table empty.
        mDatabase.execSQL("DROP TABLE IF EXISTS " + DATABASE_TOGOORDERSETTINGS);
        mDatabase.execSQL(DATABASE_CREATE_TOGOORDER_SETTINGS);
        DBAdapter.getInstance().closeDatabase();
    }


    /**
     * UPDATE the SQLite DATABASE
     */

    public void updateRecord(int _id, String column, String value, ArrayList<Integer> alsoBump) {
        SQLiteDatabase mDatabase = DBAdapter.getInstance().openDatabase();
        String qry;
        // value and _id are bound, but column is spliced into the SQL, so it must be a POSTRANS
        // column name; rows are matched by _id, not ticketID.
        qry = "Update " + DATABASE_TABLE_POS + " Set " + column + "=" +
                "? Where " + KEY_ROWID + "=? ;";

        mDatabase.execSQL(qry, new Object[]{value, _id});
        DBAdapter.getInstance().closeDatabase();
    }

    public void updateTimeRecordOnPOSTRANS(long timeBump, long ticketid) {
        SQLiteDatabase mDatabase = DBAdapter.getInstance().openDatabase();
        String qry;
        // Marks a ticket bumped by setting timeBump and clearing recalled on every row with that
        // ticketID; a nonzero timeBump removes it from getAllPOSTrans and adds it to the
        // bumped-entry queries, while passing 0 would list it as active again.
        qry = "Update " + DATABASE_TABLE_POS + "   " +
                "Set " + KEY_TMBUMP + " = '" + timeBump + "' , " + "   " +
                KEY_RECALLED + " = 0 " + "   Where " +
                KEY_TICKETID + "='" + ticketid + "' ; ";

        mDatabase.execSQL(qry);
        DBAdapter.getInstance().closeDatabase();
    }

    public void setOrderPostedSuccessful(long ticketid, int order_id, String ordered_at) {
        SQLiteDatabase mDatabase = DBAdapter.getInstance().openDatabase();
        String qry;
        // order_id is spliced in as a number and ordered_at is bound; postStatus 1 with a nonzero
        // order_id moves the ticket out of the to-post queries and makes it eligible for the bump
        // and recall queries.
        qry = "Update " + DATABASE_TABLE_POS + "   " +
                "Set " + KEY_ORDER_ID + " =  " + order_id + "  , " + KEY_ORDERED_AT + " = ? , " + KEY_POSTED_STATUS + " =  1 " + "   " +
                "Where " + KEY_TICKETID + "='" + ticketid + "' ; ";

        mDatabase.execSQL(qry, new Object[]{ordered_at});
        DBAdapter.getInstance().closeDatabase();
    }

    public void setOrderRecalledSuccessful(int order_id) {
        SQLiteDatabase mDatabase = DBAdapter.getInstance().openDatabase();
        String qry;
        // Matches by order_id rather than ticketID and resets postStatus to 1, so a ticket whose
        // bump was confirmed (status 2) can appear again in getAllPOSTransToBump once bumped
        // again.
        qry = "Update " + DATABASE_TABLE_POS + "   " +
                "Set " + KEY_POSTED_STATUS + " =  1 " + "   " +
                "Where " + KEY_ORDER_ID + " ='" + order_id + "' ; ";

        mDatabase.execSQL(qry);
        DBAdapter.getInstance().closeDatabase();
    }

    public void setOrderFailedStatus(long ticketid, int httpStatus) {
        SQLiteDatabase mDatabase = DBAdapter.getInstance().openDatabase();
        String qry;
        // Stores the given HTTP status in postStatus, e.g. 500; the to-post queries test only
        // order_id, so an unposted ticket stays queued for posting.
        qry = "Update " + DATABASE_TABLE_POS + "   " +
                "Set " + KEY_POSTED_STATUS + " =  " + httpStatus + "   " +
                "Where " + KEY_TICKETID + "='" + ticketid + "' ; ";

        mDatabase.execSQL(qry);
        DBAdapter.getInstance().closeDatabase();
    }

    public void setOrderBumpSuccessful(int order_id) {
        SQLiteDatabase mDatabase = DBAdapter.getInstance().openDatabase();
        String qry;
        // postStatus 2 removes every row with this order_id from getAllPOSTransToBump and
        // getCountOfPOSTransToBump.
        qry = "Update " + DATABASE_TABLE_POS + "   " +
                "Set " + KEY_POSTED_STATUS + " =  2   " +
                "Where " + KEY_ORDER_ID + "= " + order_id + " ; ";

        mDatabase.execSQL(qry);
        DBAdapter.getInstance().closeDatabase();
    }


    public void updateRecalledTimePOSTRANS(long recalled, long ticketid) {
        SQLiteDatabase mDatabase = DBAdapter.getInstance().openDatabase();
        String qry;
        // Puts a bumped ticket back on screen: recalled is set and timeBump reset to 0, so
        // getAllPOSTrans lists it again ahead of non-recalled tickets, since it sorts by recalled
        // descending.
        qry = "Update " + DATABASE_TABLE_POS + "   " +
                "Set " + KEY_RECALLED + " = '" + recalled + "' , " + "   " +
                KEY_TMBUMP + " = 0 " + "   Where " +
                KEY_TICKETID + "='" + ticketid + "' ; ";

        mDatabase.execSQL(qry);
        DBAdapter.getInstance().closeDatabase();
    }

    public void updateLabelPrinterSettings(boolean autoprintToGoOrderCom, boolean autoprintToGo, boolean bumptoprintToGoOrderCom, boolean bumptoprintToGo) {
        SQLiteDatabase mDatabase = DBAdapter.getInstance().openDatabase();
        String qry;
        int autoprintToGoOrderComInt = 0;
        int autoprintToGoInt = 0;
        int bumptoprintToGoOrderComInt = 0;
        int bumptoprintToGoInt = 0;

        if (autoprintToGoOrderCom) {
            autoprintToGoOrderComInt = 1;
        }
        if (autoprintToGo) {
            autoprintToGoInt = 1;
        }
        if (bumptoprintToGoOrderCom) {
            bumptoprintToGoOrderComInt = 1;
        }
        if (bumptoprintToGo) {
            bumptoprintToGoInt = 1;
        }
        // There is no WHERE clause, so every settings row gets the same four 0/1 flags; with no
        // row present nothing is stored, so a row from insertLabelPrinterSettings has to exist
        // first.
        qry = "Update " + DATABASE_TABLE_LABELPRINTER_SETTINGS + "   " +
                "Set " + KEY_AUTOPRINT_TOGOORDERCOM + " = '" + autoprintToGoOrderComInt + "' , " + "   " +
                KEY_AUTOPRINT_TOGO + " = '" + autoprintToGoInt + "' , " + "   " +
                KEY_BUMPTOPRINT_TOGOORDERCOM + " = '" + bumptoprintToGoOrderComInt + "' , " + "   " +
                KEY_BUMPTOPRINT_TOGO + " = '" + bumptoprintToGoInt + "' ;  ";
        mDatabase.execSQL(qry);
        DBAdapter.getInstance().closeDatabase();
    }


    /**
     * Custom DatabaseHelper Class
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            // Passing DATABASE_VERSION lets SQLiteOpenHelper compare it with the version stored in
            // the file and call onCreate or onUpgrade on first open.
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Runs only when the database file is new; any table the class uses has to be created
            // here as well as dropped in onUpgrade for both paths to agree.
            db.execSQL(DATABASE_CREATE);
            db.execSQL(DATABASE_CREATE_SCREEN);
            db.execSQL(DATABASE_CREATE_DEVICE_INFO);
            db.execSQL(DATABASE_CREATE_DEVICES_TABLE);
            db.execSQL(DATABASE_CREATE_LABELPRINTER_SETTINGS);
            db.execSQL(DATABASE_CREATE_TOGOORDER_SETTINGS);
            db.execSQL(DATABASE_CREATE_POSTRANS_ALOHA);
            db.execSQL(DATABASE_CREATE_POSTRANS_LEAF);
            db.execSQL(DATABASE_CREATE_POSTRANS_SQUARE);
            db.execSQL(DATABASE_CREATE_ITEMS_ALOHA);
            db.execSQL(DATABASE_CREATE_ITEMS_LEAF);
            db.execSQL(DATABASE_CREATE_ITEMS_SQUARE);
            db.execSQL(DATABASE_CREATE_POS_PRINTER_DATA);
            db.execSQL(DATABASE_CREATE_TOGOORDER);

        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // A move to any higher version drops all fourteen tables and rebuilds them, so there
            // is no migration and every stored row is lost.
            Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
                    + newVersion + ", which will destroy all old data");
            db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_POS);
            db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_ALOHA);
            db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_LEAF);
            db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_SQUARE);
            db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_ITEMS_ALOHA);
            db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_ITEMS_LEAF);
            db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_ITEMS_SQUARE);
            db.execSQL("DROP TABLE IF EXISTS SCREENTRANS");
            db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_DEVICE_INFO);
            db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_DEVICES);
            db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_TOGOORDER);
            db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TOGOORDERSETTINGS);
            db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_LABELPRINTER_SETTINGS);
            db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_PRINTER_DATA);
            // Recreating right after the drops leaves the file with the current table definitions,
            // matching a fresh install.
            onCreate(db);
        }
    }

    public boolean isOpen() {
        // Reports on the shared connection field, which closeDatabase closes when the count
        // reaches zero, so this can be false between users.
        return mDatabase.isOpen();
    }

}
