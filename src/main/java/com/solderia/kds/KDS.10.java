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
package com.solderia.kds;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Html;
import android.widget.Chronometer;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Activity that also registers as listener for the TCP and UDP servers, for Play services
 * connection results and for location updates.
 */
public class KDS extends Activity implements TcpServer.Listener, UdpServer.Listener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener  {
    /**
     * Static query helper; the SQLiteDatabase handed to its query methods is obtained separately
     * from DBAdapter.getInstance().openDatabase() and closed through the same singleton.
     */
    static DBAdapter db;
    static KdsApplication app = null;

    /**
     * Top-row pages; slot n shows index n-1. Static, so the list outlives any single activity
     * instance and is shared with other code in the process.
     */
    public static ArrayList<Screen> screenArray = new ArrayList<>() ;
    /**
     * Bottom-row pages, appended to by postDataToSCREENTRANbtm; ticketID is the key used to avoid
     * adding the same ticket twice.
     */
    public static ArrayList<Screen> screenArraybtm = new ArrayList<>() ;
    /**
     * Incremented by getAlohaOrder once per page it creates, whichever row the page is for, so it
     * is a running count rather than a list size.
     */
    public static int numScreenRecords;
    /**
     * Overwritten with screenArraybtm.size() at the end of each successful bottom-row refresh.
     */
    public static int numScreenRecordsbtm;

    /**
     * Starting offset for bottom-row slot numbering; the top row overwrites its copy of this
     * value, so only the bottom row depends on it.
     */
    int ScreenIndex = 0 ;
    /**
     * Lines that fit on one page; getAlohaOrder breaks to a new Screen when this is reached or
     * exceeded.
     */
    public int maxLineCount;
    /**
     * Overwritten with the current pixel width of orderDetail1 for every item measured, so any
     * value set elsewhere is replaced.
     */
    public int maxLineWidth;
    int width;
    /**
     * Highest slot number filled by the last top-row post; it is not reset when the list is empty.
     */
    public static int numPostedOnScreen = 0;
    public static int numPostedOnScreenbtm = 0;

    /**
     * Per-slot timers; top slot n uses chroTimen and bottom slot n uses chroTimenbtm, matched by
     * the switch statements below.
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
    LinearLayout header10layout;

    /**
     * Slot bodies; orderDetail1 also serves as the measuring reference for line width and text
     * size for every page, whichever slot it ends up in.
     */
    TextView orderDetail1;
    TextView orderDetail2;
    TextView orderDetail3;
    TextView orderDetail4;
    TextView orderDetail5;
    TextView orderDetail6;
    TextView orderDetail7;
    TextView orderDetail8;
    TextView orderDetail9;
    TextView orderDetail10;
    TextView orderDetail1btm;
    TextView orderDetail2btm;
    TextView orderDetail3btm;
    TextView orderDetail4btm;
    TextView orderDetail5btm;
    TextView orderDetail6btm;
    TextView orderDetail7btm;
    TextView orderDetail8btm;
    TextView orderDetail9btm;
    TextView orderDetail10btm;

    TextView textName1;
    TextView textName2;
    TextView textName3;
    TextView textName4;
    TextView textName5;
    TextView textName6;
    TextView textName7;
    TextView textName8;
    TextView textName9;
    TextView textName10;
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

    /**
     * Date labels exist only for the top row and are passed only to the clearing call.
     */
    TextView textNameDate1;
    TextView textNameDate2;
    TextView textNameDate3;
    TextView textNameDate4;
    TextView textNameDate5;
    TextView textNameDate6;
    TextView textNameDate7;
    TextView textNameDate8;
    TextView textNameDate9;
    TextView textNameDate10;

    /**
     * Reads the cursor's current row before advancing, so the caller must already have positioned
     * it on a valid row. Any exception is swallowed, and the items read so far are returned,
     * possibly none. The cursor is left past its last row and is not closed here.
     */
    public ArrayList<TicketItem> getAllItemsForTicket(Cursor cpos) {

        ArrayList<TicketItem> ticket = new ArrayList<TicketItem>();
        try {TicketItem pt = new TicketItem();
            pt.qty =  cpos.getString(cpos.getColumnIndex("itemQty"));
            pt.item =  cpos.getString(cpos.getColumnIndex("itemName"));
            ticket.add(pt);
            // Advancing only after the first read keeps the current row from being skipped.
            while (cpos.moveToNext()) {
                TicketItem pt2 = new TicketItem();
                pt2.qty =  cpos.getString(cpos.getColumnIndex("itemQty"));
                pt2.item =  cpos.getString(cpos.getColumnIndex("itemName"));
                ticket.add(pt2);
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
     * an empty list if the query fails and null if a later step throws. btm is stored on each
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
                        int wd2 = bounds.width();
                        float orderBoxFont = orderDetail1.getPaint().measureText(orderString); // This will give you Pixels
                        // an item wider than the box wraps and takes an extra line
                        if (mt > maxLineWidth) {
                            linecount += 1;
                            // Here the test is "greater than" because the wrap has already added a
                            // line. Example with maxLineCount 3: entering at 1 gives 2, then 3
                            // after the wrap, and the page stays. Entering at 2 gives 3, then 4 >
                            // 3, so the page closes before this item and the new page starts at
                            // linecount 1.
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
                                linecount = 0;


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
            // Failures after the query close the database and return null rather than an empty
            // list.
            DBAdapter.getInstance().closeDatabase();
            return null;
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
                        if (pos == 1) {
                            ArrayList<Screen> alohaScreens = getAlohaOrder(ticketID, pos, timeStore,timeBump, btm);
                            if (alohaScreens.size() > 0) {
                                for (int i = 0; i < alohaScreens.size(); i++) {
                                    screenArraybtm.add(alohaScreens.get(i));
                                }
                            }

                        } else if (pos == 2) {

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
                    if (pos == 1) {
                        ArrayList<Screen> alohaScreens = getAlohaOrder(ticketID, pos, timeStore,timeBump, btm);
                        if (alohaScreens.size() > 0) {
                            for (int i = 0; i < alohaScreens.size(); i++) {
                                screenArraybtm.add(alohaScreens.get(i));
                            }
                        }

                    } else if (pos == 2) {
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

}
