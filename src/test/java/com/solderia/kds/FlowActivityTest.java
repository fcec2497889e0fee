/*
 * Tests the flow screen by launching FlowActivity on fixed settings and feeding it tickets in two
 * ways: as print data over a loopback socket on port 9100, or by storing a Square order directly
 * and posting a TicketEvent. Results are read back from the flow container's children. shown()
 * turns headers and item lines into text, and header() finds a ticket's header by its id. The
 * tests check the order and column layout of the views, bumping by a header tap, refresh and
 * recall from the menu, and the late background that appears after the chronometer ticks.
 */
package com.solderia.kds;

import static com.solderia.kds.PointOfSale.LINE;
import static com.solderia.kds.PointOfSale.ascii;
import static com.solderia.kds.PointOfSale.bytes;
import static com.solderia.kds.PointOfSale.hex;
import static com.solderia.kds.PointOfSale.main;
import static com.solderia.kds.PointOfSale.read;
import static com.solderia.kds.PointOfSale.side;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.solderia.kds.view.OrderHeaderView;
import com.solderia.kds.view.OrderItemView;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The flow screen (display type 3): every open ticket as a header and its item lines, flowing down and across. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h300dp-land")
public class FlowActivityTest {

    private ActivityController<FlowActivity> controller;
    private FlowActivity flow;

    @Before
    public void startFlow() {
        // Starts each test from an empty order store and default settings.
        Screens.clear(Screens.ORDERS_AND_SETTINGS);
        // flow display, Square point of sale without back office; caution after 3 s, late after 4 s
        Screens.settings(3, 4, 3, 4, 3, 5);
        controller = Screens.launch(FlowActivity.class, null);
        flow = controller.get();
        // Lets posted startup work run before the first step of a test.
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
        // The read timeout turns a missing reply into a failed read rather than a hang.
        try (Socket pos = new Socket("127.0.0.1", 9100)) {
            pos.setSoTimeout(5000);
            OutputStream out = pos.getOutputStream();
            InputStream in = pos.getInputStream();
            out.write(bytes("1B1D03030000"));
            // The screen answers the init command with one 11-byte reply, compared here as hex.
            assertEquals("2386020000000004000000", hex(read(in, 11)));
            // print data in a later chunk than the init-processing command gets the completion reply
            out.write(bytes("1B1D03040000", ticket("Table 5", main("1 x Burger"), side("Cheese"), main("2 x Fries"),
                    main("1 x Shake")), ticket("To Go 7", main("1 x Salad"))));
            // The 22 bytes are two 11-byte replies, one for each command in this chunk.
            assertEquals("2386020000000002000000" + "2386020000000004000000", hex(read(in, 22)));
            // Shutting down output marks the end of the job, and the loop drains input until the
            // screen closes its side.
            pos.shutdownOutput();
            while (in.read() >= 0) { }
        }
        // Gives the job time to be parsed, stored and drawn.
        Screens.idle(2000);

        // Names are shown upper-cased and "1 x Burger" becomes "1 - Burger"; trimming in shown()
        // drops the modifier's indent.
        assertEquals(Arrays.asList("TABLE 5", "1 - Burger", "Cheese", "2 - Fries", "1 - Shake", "TO GO 7", "1 - Salad"),
                shown());
        // top to bottom, then on at the top of the next column to the right
        int columns = 1;
        for (int i = 1; i < flow.flowContainer.getChildCount(); i++) {
            View before = flow.flowContainer.getChildAt(i - 1), child = flow.flowContainer.getChildAt(i);
            // A child with the same left edge as the one before it is in the same column, so it
            // must start exactly at that child's bottom.
            if (child.getLeft() == before.getLeft()) {
                assertEquals(before.getBottom(), child.getTop());
            } else {
                assertTrue(child.getLeft() > before.getLeft());
                // A child that starts a new column must lie to the right and start at the top.
                assertEquals(0, child.getTop());
                columns++;
            }
        }
        // On the 300dp-high screen of the @Config, the seven views must wrap into at least two
        // columns.
        assertTrue(columns > 1);
    }

    @Test
    public void headerTapBumpsItsTicket() {
        // The second ticket's id is first + 1, so the two ids differ and their order is known.
        long first = order("Table 5", System.currentTimeMillis());
        order("Table 6", first + 1);

        header(first).findViewById(R.id.headerlayout).performClick();

        // Only Table 6 is left in the container after the tap.
        assertEquals(Arrays.asList("TABLE 6", "1 - Burger"), shown());
        assertEquals(Arrays.asList(first), Screens.bumped(false));
        // Screens.sent() holds the messages KDS sent; the bump must include a "BumpOrder" message
        // carrying the ticket id.
        assertTrue(Screens.sent().contains("BumpOrder " + first));
        // refresh reloads the open tickets from the store
        flow.flowContainer.removeAllViews();
        // Views are removed by hand first, so whatever appears after refresh comes from the store,
        // which proves the bump was stored.
        shadowOf(flow).clickMenuItem(R.id.refresh);
        assertEquals(Arrays.asList("TABLE 6", "1 - Burger"), shown());
    }

    @Test
    public void agedTicketsItemLinesTurnLateAfterChronometerTicks() throws Exception {
        // The ticket is dated one second in the past.
        order("Table 5", System.currentTimeMillis() - 1000);
        // Child 0 is the header, so child 1 is the ticket's first item line.
        View line = flow.flowContainer.getChildAt(1).findViewById(R.id.itemlayout);
        assertEquals(R.drawable.border_order_default, shadowOf(line.getBackground()).getCreatedFromResId());

        // a tick each second of the chronometer; the header looks at the ticket's age on every fifth second
        for (int i = 0; i < 48 && shadowOf(line.getBackground()).getCreatedFromResId() != R.drawable.border_order_late; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // The ticket's time came from System.currentTimeMillis, so wall-clock time is also let
            // pass, not only the looper's clock.
            Thread.sleep(250);
        }

        assertEquals(R.drawable.border_order_late, shadowOf(line.getBackground()).getCreatedFromResId());
    }

    @Test
    public void recallBringsBumpedTicketBackFirst() {
        long first = order("Table 5", System.currentTimeMillis());
        order("Table 6", first + 1);
        header(first).findViewById(R.id.headerlayout).performClick();

        // Recall shows a list of bumped tickets; row 0 is chosen and confirmed.
        shadowOf(flow).clickMenuItem(R.id.RecallOrder);
        Screens.choose(Screens.latest().getListView(), 0);
        Screens.press(AlertDialog.BUTTON_POSITIVE);

        // The recalled Table 5 comes back ahead of Table 6.
        assertEquals(Arrays.asList("TABLE 5", "1 - Burger", "TABLE 6", "1 - Burger"), shown());
        assertTrue(Screens.bumped(false).isEmpty());
    }

    /** Stores a Square order and announces it, as a parsed print job does. */
    private long order(String name, long ticket) {
        // Each order holds one item, with quantity "1" and name "Burger".
        flow.insertTicketDataIntoDatabaseSquare(new ArrayList<>(Arrays.asList(new TicketItem("1", "Burger"))),
                ticket, name, "Register 1", "12:30 PM", "2024-01-01 12:30:00");
        EventBus.getDefault().post(new TicketEvent(ticket, 0));
        // Lets the event be handled and the container redrawn before the caller reads it.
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
        // A missing header fails the test instead of returning null.
        throw new AssertionError("no header for " + ticket);
    }

    /** The flow container's views: a header's name, an item line's text. */
    private List<String> shown() {
        List<String> views = new ArrayList<>();
        for (int i = 0; i < flow.flowContainer.getChildCount(); i++) {
            View child = flow.flowContainer.getChildAt(i);
            // Headers show the ticket name in txtName, and item lines show their text in item.
            int id = child instanceof OrderHeaderView ? R.id.txtName : R.id.item;
            // Any child that is neither a header nor an item line fails the test.
            assertTrue(child instanceof OrderHeaderView || child instanceof OrderItemView);
            views.add(((TextView) child.findViewById(id)).getText().toString().trim());
        }
        return views;
    }

    /** A ticket as the Android point of sale prints it. */
    private static String ticket(String name, String... items) {
        // Builds hex text: a leading command, then the name and time lines, LINE, the item lines,
        // LINE and the register line, and finally the closing bytes. The caller joins it into
        // bytes with bytes().
        return "1B5731" + ascii("\n\0" + name + "\n   12:30 PM\n" + LINE) + String.join("", items)
                + ascii(LINE + "Register 1\n") + "0A0A001B6430";
    }
}
