/*
 * Keeps a kitchen display screen of order tickets in step with a local database and with the
 * on-screen slots. Incoming check messages are parsed with Gson and stored as ticket rows keyed by
 * the current time, and their record id is published through a shared integer model. Bumping a
 * slot finds its Screen entry, stamps the database, hands the ticket to a background service and
 * trims old bumped rows. It then drops the entry and refreshes the display and title. Slot views
 * are held as parallel per-slot fields, so refilling and clearing go slot by slot.
 */
package com.solderia.kds;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Point;
import android.os.Build;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.widget.Chronometer;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.gson.Gson;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Activity that is also the listener for the TCP and UDP servers and the location client
 * callbacks, so network, location and UI events all arrive on this one object.
 */
public class KDS extends Activity implements
        TcpServer.Listener, UdpServer.Listener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener {

    /**
     * Static list of ticket entries on screen; BumpOrderToDb finds an entry by its slotNum, and
     * UpdateAfterBump reads entries by index to refill slots.
     */
    public static ArrayList<Screen> screenArray = new ArrayList<Screen>();

    /**
     * Holds the highest slot number that UpdateAfterBump last filled with a ticket.
     */
    public static int numPostedOnScreen = 0;

    /**
     * Static so the static insertMessageIntoTrans can parse messages without an instance.
     */
    static Gson gson;
    /**
     * Static database helper shared by the static insert path and the instance bump path; each use
     * sits between openDatabase and closeDatabase.
     */
    static DBAdapter db;

    /**
     * Shared model that receives the record id of each stored message, so code holding this model
     * can see that a new ticket was saved.
     */
    public static IntChanged mIntValueModel = new IntChanged(0);

    /**
     * Gates insertMessageIntoTrans: while false, a message is parsed but nothing from it is
     * stored.
     */
    private static boolean bUsingMessaging = false;

    /**
     * Screen height in pixels; getColumnHeight halves it when on a presentation display.
     */
    int height;
    LinearLayout header1layout;
    Chronometer chroTime1;
    LinearLayout header2layout;
    Chronometer chroTime2;
    LinearLayout header3layout;
    Chronometer chroTime3;
    LinearLayout header4layout;
    Chronometer chroTime4;
    LinearLayout header5layout;
    Chronometer chroTime5;
    LinearLayout header6layout;
    Chronometer chroTime6;
    LinearLayout header7layout;
    Chronometer chroTime7;
    LinearLayout header8layout;
    Chronometer chroTime8;

    TextView orderDetail1;
    TextView orderDetail2;
    TextView orderDetail3;
    TextView orderDetail4;
    TextView orderDetail5;
    TextView orderDetail6;
    TextView orderDetail7;
    TextView orderDetail8;

    TextView textName1;
    TextView textName2;
    TextView textName3;
    TextView textName4;
    TextView textName5;
    TextView textName6;
    TextView textName7;
    TextView textName8;

    TextView textNameDate1;
    TextView textNameDate2;
    TextView textNameDate3;
    TextView textNameDate4;
    TextView textNameDate5;
    TextView textNameDate6;
    TextView textNameDate7;
    TextView textNameDate8;

    /**
     * Views for slots 9 and 10, which UpdateAfterBump fills only when five panels are configured.
     */
    LinearLayout header10layout;
    Chronometer chroTime9;
    LinearLayout header9layout;
    Chronometer chroTime10;

    TextView orderDetail9;
    TextView orderDetail10;

    TextView textName9;
    TextView textName10;

    TextView textNameDate9;
    TextView textNameDate10;

    /**
     * Timer for the bottom half of a split screen; may be null, so it is checked before being
     * compared.
     */
    Chronometer chroTime1btm;

    /**
     * Highest check record id stored so far; raised only, never lowered, by
     * insertMessageIntoTrans.
     */
    public static int maxNumPOSTRANS = 0;

    // scroll view
    CustomHorizontalScrollView hsvw;

    /**
     * Set true while a message is stored or an order is bumped; BumpOrderToDb sets it back to
     * false when it finishes.
     */
    public static boolean isMenuUp = false;

    /**
     * Application object whose KitVideo settings choose the layout, panel count, POS type and
     * split-screen routing.
     */
    static KdsApplication app = null;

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
                Timestamp timestampVal = new java.sql.Timestamp(parsedDate.getTime());
                kdsfmt.trans.tmorder = timestampVal;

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
                db.insertPOSTRANSRecord(1, ticketID, kdsfmt.tmorderToStr(), kdsfmt.tmstoreorderToStr(), 0, btm, 0);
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
    private void BumpOrderToDb(int windowsbumped) {


        try {
            Screen currentScreen = null;
            int recidx = -1;
            isMenuUp = true;
            int calc_window = windowsbumped;

            if (app.KitVideo.getIsSmallScreen()) {
                if (hsvw.getCurrentLeftPage() > 1)
                    calc_window += app.KitVideo.getNoPanels();
            }

            for (int i = 0; i < screenArray.size(); i++) {
                currentScreen = screenArray.get(i);

                // The first entry whose slotNum matches is taken; if none matches, recidx stays -1
                // and the database is left alone.
                if (currentScreen.slotNum == calc_window) {

                    // The extra time update runs only when POS type is 1, and it runs before the
                    // bump time is recorded.
                    if (app.KitVideo.getPosType() == 1)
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
                    try {
                        // Deletes only when more than 25 rows exist. For example, with 30 rows,
                        // difference is 5 and the first five rows in cursor order are checked. A
                        // row is deleted only when postStatus is 2, using the delete method that
                        // matches its pos value of 1, 2 or 4.
                        Cursor cpos = db.getAllPOSTransBumpedEntries(mDatabase);
                        int difference = cpos.getCount() - 25;

                        if (difference >= 0) {

                            for (int i = 0; i < difference; i++) {
                                // Starting from before the first row, the first moveToNext lands
                                // on row 0.
                                cpos.moveToNext();
                                long deleteTicket = cpos.getLong(cpos.getColumnIndexOrThrow("ticketID"));
                                int pos = cpos.getInt(cpos.getColumnIndex("pos"));
                                int status = cpos.getInt(cpos.getColumnIndex("postStatus"));

                                if (status == 2) {
                                    if (pos == 1) {
                                        db.deletePosTranRecordbyTicketID_ALOHA(deleteTicket);
                                    } else if (pos == 2) {
                                        db.deletePosTranRecordbyTicketID_LEAF(deleteTicket);
                                    } else if (pos == 4) {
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


    /**
     * Count of ticket entries, lowered by one for each successful bump.
     */
    public static int numScreenRecords;

    /**
     * Reset to 0 at the end of every completed bump.
     */
    int ScreenIndex = 0;

}
