package com.solderia.kds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solderia.kds.view.OrderHeaderView;
import com.solderia.kds.view.OrderItemView;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The flow screen (display type 3): every open ticket as a header and its item lines, flowing down and across. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h300dp-land")
public class FlowActivityTest {

    private static final String LINE = "---------------------\n";

    private final DBAdapter db = new DBAdapter();
    private ActivityController<FlowActivity> controller;
    private FlowActivity flow;

    @Before
    public void startFlow() {
        // the database outlives each test's application
        SQLiteDatabase data = DBAdapter.getInstance().openDatabase();
        for (String table : new String[] {"POSTRANS", "POSTRANS_SQUARE", "POSTRANS_ITEMS_SQUARE", "DEVICE_INFO"}) {
            data.delete(table, null, null);
        }
        DBAdapter.getInstance().closeDatabase();
        // flow display, Square point of sale without back office; caution after 3 s, late after 4 s
        db.insertDeviceDataRecord(1, "127.0.0.1", "127.0.0.1", "", "", "", "", "", "", "", "", 12, 3, 0, 2, 1,
                3, 4, 3, 4, 0, 0, 3, 2, 0, 0, 5, 3, "", 4, 0, 3, 5);
        controller = Robolectric.buildActivity(FlowActivity.class).setup();
        flow = controller.get();
        // the window manager here never reports the window as shown to the app, which chronometers wait for
        ReflectionHelpers.callInstanceMethod(flow.getWindow().getDecorView().getViewRootImpl(), "dispatchAppVisibility",
                ClassParameter.from(boolean.class, true));
        Screens.idle(100);
    }

    @After
    public void stopFlow() {
        controller.pause().stop().destroy();
    }

    @Test
    public void printJobWithTwoTicketsFlowsIntoContainerInOrder() throws Exception {
        // a split presentation display, as the display settings set it
        KdsApplication.KitVideo.setIsPresentationDisplay(true);
        KdsApplication.KitVideo.setSplitScreen(true);
        try (Socket pos = new Socket("127.0.0.1", 9100)) {
            pos.setSoTimeout(5000);
            OutputStream out = pos.getOutputStream();
            InputStream in = pos.getInputStream();
            out.write(bytes("1B1D03030000"));
            assertEquals("2386020000000004000000", hex(readN(in, 11)));
            // print data in a later chunk than the init-processing command gets the completion reply
            out.write(bytes("1B1D03040000", ticket("Table 5", main("1 x Burger"), side("Cheese"), main("2 x Fries"),
                    main("1 x Shake")), ticket("To Go 7", main("1 x Salad"))));
            assertEquals("2386020000000002000000" + "2386020000000004000000", hex(readN(in, 22)));
            pos.shutdownOutput();
            while (in.read() >= 0) { }
        }
        Screens.idle(2000);

        assertEquals(Arrays.asList("TABLE 5", "1 - Burger", "Cheese", "2 - Fries", "1 - Shake", "TO GO 7", "1 - Salad"),
                shown());
        // top to bottom, then on at the top of the next column to the right
        int columns = 1;
        for (int i = 1; i < flow.flowContainer.getChildCount(); i++) {
            View before = flow.flowContainer.getChildAt(i - 1), child = flow.flowContainer.getChildAt(i);
            if (child.getLeft() == before.getLeft()) {
                assertEquals(before.getBottom(), child.getTop());
            } else {
                assertTrue(child.getLeft() > before.getLeft());
                assertEquals(0, child.getTop());
                columns++;
            }
        }
        assertTrue(columns > 1);
    }

    @Test
    public void headerTapBumpsItsTicket() {
        long first = order("Table 5", System.currentTimeMillis());
        order("Table 6", first + 1);

        header(first).findViewById(R.id.headerlayout).performClick();

        assertEquals(Arrays.asList("TABLE 6", "1 - Burger"), shown());
        assertEquals(Arrays.asList(first), bumped());
        assertTrue(sent().contains("BumpOrder " + first));
        // refresh reloads the open tickets from the store
        flow.flowContainer.removeAllViews();
        shadowOf(flow).clickMenuItem(R.id.refresh);
        assertEquals(Arrays.asList("TABLE 6", "1 - Burger"), shown());
    }

    @Test
    public void agedTicketsItemLinesTurnLateAfterChronometerTicks() throws Exception {
        order("Table 5", System.currentTimeMillis() - 1000);
        View line = flow.flowContainer.getChildAt(1).findViewById(R.id.itemlayout);
        assertEquals(R.drawable.border_order_default, shadowOf(line.getBackground()).getCreatedFromResId());

        // a tick each second of the chronometer; the header looks at the ticket's age on every fifth second
        for (int i = 0; i < 48 && shadowOf(line.getBackground()).getCreatedFromResId() != R.drawable.border_order_late; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(250);
        }

        assertEquals(R.drawable.border_order_late, shadowOf(line.getBackground()).getCreatedFromResId());
    }

    @Test
    public void recallBringsBumpedTicketBackFirst() {
        long first = order("Table 5", System.currentTimeMillis());
        order("Table 6", first + 1);
        header(first).findViewById(R.id.headerlayout).performClick();

        shadowOf(flow).clickMenuItem(R.id.RecallOrder);
        AlertDialog closed = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = closed.getListView();
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.idle(300);

        assertEquals(Arrays.asList("TABLE 5", "1 - Burger", "TABLE 6", "1 - Burger"), shown());
        assertTrue(bumped().isEmpty());
    }

    /** Stores a Square order and announces it, as a parsed print job does. */
    private long order(String name, long ticket) {
        flow.insertTicketDataIntoDatabaseSquare(new ArrayList<>(Arrays.asList(new TicketItem("1", "Burger"))),
                ticket, name, "Register 1", "12:30 PM", "2024-01-01 12:30:00");
        EventBus.getDefault().post(new TicketEvent(ticket, 0));
        Screens.idle(300);
        return ticket;
    }

    private OrderHeaderView header(long ticket) {
        for (int i = 0; i < flow.flowContainer.getChildCount(); i++) {
            View child = flow.flowContainer.getChildAt(i);
            if (child instanceof OrderHeaderView && ((OrderHeaderView) child).getTicketID() == ticket) {
                return (OrderHeaderView) child;
            }
        }
        throw new AssertionError("no header for " + ticket);
    }

    /** The flow container's views: a header's name, an item line's text. */
    private List<String> shown() {
        List<String> views = new ArrayList<>();
        for (int i = 0; i < flow.flowContainer.getChildCount(); i++) {
            View child = flow.flowContainer.getChildAt(i);
            int id = child instanceof OrderHeaderView ? R.id.txtName : R.id.item;
            assertTrue(child instanceof OrderHeaderView || child instanceof OrderItemView);
            views.add(((TextView) child.findViewById(id)).getText().toString().trim());
        }
        return views;
    }

    private List<Long> bumped() {
        List<Long> tickets = new ArrayList<>();
        Cursor rows = db.getAllPOSTransBumpedEntries(DBAdapter.getInstance().openDatabase());
        for (boolean more = rows.moveToFirst(); more; more = rows.moveToNext()) {
            tickets.add(rows.getLong(rows.getColumnIndexOrThrow("ticketID")));
        }
        DBAdapter.getInstance().closeDatabase();
        return tickets;
    }

    /** The post-order service requests started so far, as "type ticket". */
    private List<String> sent() {
        List<String> requests = new ArrayList<>();
        android.content.Intent service;
        while ((service = shadowOf(flow.getApplication()).getNextStartedService()) != null) {
            requests.add(service.getStringExtra("PostOrderType") + " " + service.getLongExtra("ticketId", 0));
        }
        return requests;
    }

    /** A ticket as the Android point of sale prints it. */
    private static String ticket(String name, String... items) {
        return "1B5731" + text("\n\0" + name + "\n   12:30 PM\n" + LINE) + String.join("", items)
                + text(LINE + "Register 1\n") + "0A0A001B6430";
    }

    private static String main(String item) {
        return "001B450020" + text(item + "\n");
    }

    private static String side(String item) {
        return "001B34002020202020" + text(item + "\n");
    }

    private static String text(String s) {
        return hex(s.getBytes(StandardCharsets.US_ASCII));
    }

    private static byte[] bytes(String... hexParts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (String h : hexParts) {
            for (int i = 0; i < h.length(); i += 2) out.write(Integer.parseInt(h.substring(i, i + 2), 16));
        }
        return out.toByteArray();
    }

    private static byte[] readN(InputStream in, int n) throws Exception {
        byte[] b = new byte[n];
        int got = 0;
        while (got < n) {
            int r = in.read(b, got, n - got);
            if (r < 0) break;
            got += r;
        }
        return Arrays.copyOf(b, got);
    }

    private static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02X", x));
        return sb.toString();
    }
}
