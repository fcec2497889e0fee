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
package com.solderia.kds;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.TextView;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import java.util.Date;
import java.util.GregorianCalendar;

public class KDS extends Activity implements TcpServer.Listener, UdpServer.Listener, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {
    /**
     * db, itemattr and app are static and are read by static helpers, so they must be assigned
     * before those helpers run.
     */
    static DBAdapter db;
    public static Itemattrib itemattr;
    static KdsApplication app = null;

    TextView presentationTitle;
    TextView presentationTitleBtm;
    TextView presentationVersion;
    /**
     * Static copy of the top title text, so it can be read without holding the TextView.
     */
    public static String presMenuTitle = "";
    /**
     * Starts empty, so the version label reads "Version: " until a value is assigned.
     */
    private static String sAppVer = "";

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
     * Added to System.currentTimeMillis() by the timestamp helpers; 0 means the device clock is
     * used unchanged, and an offset of -1500 makes every stamp 1.5 seconds earlier.
     */
    public static long serverTimeDifferenceMilliseconds = 0;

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
            if (app.KitVideo.getPosType() == 4 || app.KitVideo.getPosType() == 1 ) {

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
            app.KitVideo.setPosType(3);
        }
    }

    /**
     * Does nothing when posType is 4. Otherwise it stamps the transaction with the raw device time
     * in milliseconds, without the server offset.
     */
    private void updateTimeOnTrans (String storeTime, boolean top, String screenHeader, Screen currentOrder) {
        if (app.KitVideo.getPosType() != 4) {
            GetCurrentTimeStamp();
            if (screenHeader.toLowerCase().contains("togoorder.com") && currentOrder.pos == 2 && screenHeader.toLowerCase().contains("pre-paid") && currentOrder.pos == 4) {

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
}
