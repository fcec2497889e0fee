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
package com.solderia.kds;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Html;
import android.widget.TextView;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import java.util.ArrayList;

public class KDS extends Activity implements TcpServer.Listener, UdpServer.Listener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {
    /**
     * View whose width and text size are used to decide whether an item line wraps; it must
     * already be laid out, because a zero width makes every measured item count as two lines.
     */
    TextView orderDetail1;
    /**
     * Supplies itemFontsize, itemColor and modiferColor to both format helpers; it must be set
     * before any builder runs, or formatting throws inside the builder's try block.
     */
    public static Itemattrib itemattr;
    /**
     * Replaced as a whole by postDataToSCREENTRAN after a successful read, never appended to, so
     * readers see either the old list or the complete new one.
     */
    public static ArrayList<Screen> screenArray = new ArrayList<>();
    /**
     * Runs the transaction queries; opening and closing the database itself goes through
     * DBAdapter.getInstance().
     */
    static DBAdapter db;
    /**
     * The builders increment this as they emit pages, but postDataToSCREENTRAN then overwrites it
     * with the final list size.
     */
    public static int numScreenRecords;
    static KdsApplication app = null;
    int width;
    /**
     * Number of item lines one Screen may hold before the order continues on another Screen; the
     * Leaf builder lowers it per ticket for extra header lines.
     */
    public  int  maxLineCount;
    /**
     * Overwritten with orderDetail1's current width before each item is measured.
     */
    public  int  maxLineWidth;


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
                        if (pos == 1) {
                            ArrayList<Screen> alohaScreens = getAlohaOrder(ticketID, pos, timeStore, timeBump, btm);
                            if (alohaScreens.size() > 0) {
                                for (int i = 0; i < alohaScreens.size(); i++)
                                    currentScreenArray.add(alohaScreens.get(i));
                            }
                        } else if (pos == 2) {
                            ArrayList<Screen> leafScreens = getLeafOrder(ticketID, pos, timeStore, timeBump, btm);
                            if (leafScreens.size() > 0) {
                                for (int i = 0; i < leafScreens.size(); i++)
                                    currentScreenArray.add(leafScreens.get(i));
                            }
                        } else if (pos == 4) {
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
                    if (pos == 1) {
                        ArrayList<Screen> alohaScreens = getAlohaOrder(ticketID, pos, timeStore, timeBump, btm);
                        if (alohaScreens.size() > 0) {
                            for (int i = 0; i < alohaScreens.size(); i++)
                                currentScreenArray.add(alohaScreens.get(i));
                        }
                    } else if (pos == 2) {
                        ArrayList<Screen> leafScreens = getLeafOrder(ticketID, pos, timeStore, timeBump, btm);
                        if (leafScreens.size() > 0) {
                            for (int i = 0; i < leafScreens.size(); i++)
                                currentScreenArray.add(leafScreens.get(i));
                        }
                    } else if (pos == 4) {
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
        Cursor cpos;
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
                                    linecount = 0;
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
                                    linecount = 0;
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
        Cursor cpos;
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
                                    linecount = 0;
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
                                    linecount = 0;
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

}
