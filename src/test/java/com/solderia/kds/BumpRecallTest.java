/*
 * Drives the KDS activity under Robolectric against its database. Each test clears orders and
 * settings and starts the activity. It writes orders the way a Square print job or the cloud sync
 * would, then acts through the column header, menu items, list choices and dialog buttons. Finally
 * it checks the screen text, Screens.bumped(), Screens.sent() and database rows. Tickets come from
 * nextTicket, so no two orders in a run share one.
 */
package com.solderia.kds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.database.Cursor;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Bumping an order off the KDS screen, recalling it from the closed orders, clearing them. */
@RunWith(RobolectricTestRunner.class)
public class BumpRecallTest {

    private final DBAdapter db = new DBAdapter();
    private ActivityController<KDS> controller;
    private KDS kds;
    /**
     * Seeded from the clock and incremented per order, so tickets are unique and rise in the order
     * they are made.
     */
    private long nextTicket = System.currentTimeMillis();

    @Before
    public void startKds() {
        // Each test starts from an empty store, so orders left by an earlier test cannot appear on
        // screen.
        Screens.clear(Screens.ORDERS_AND_SETTINGS);
        // a small screen of 5 columns, Square point of sale, no back office
        Screens.settings(300, 400, 200, 176, 0, 2);
        // setup() runs the activity through create, start and resume, so the columns are shown
        // before a test acts.
        controller = Robolectric.buildActivity(KDS.class).setup();
        kds = controller.get();
    }

    @After
    public void stopKds() {
        // The activity is ended before the store is cleared again for the next test.
        controller.pause().stop().destroy();
        Screens.clear(Screens.ORDERS_AND_SETTINGS);
    }

    @Test
    public void bumpTakesOrderOffScreenAndStoresBumpTime() {
        long first = order("Table 5");
        order("Table 6");
        assertTrue(Screens.text(kds).contains("TABLE 5"));

        bumpFirstColumn();

        String text = Screens.text(kds);
        assertFalse(text.contains("TABLE 5"));
        assertTrue(text.contains("TABLE 6"));
        // Only the first ticket made, Table 5, was bumped, because it fills the first column.
        assertEquals(Arrays.asList(first), Screens.bumped(false));
        assertTrue(Screens.sent().contains("BumpOrder " + first));
        // One order is left, so the count in the title drops to one.
        assertTrue(kds.getTitle().toString().contains("1 Order"));
    }

    @Test
    public void recallOfChosenOrderBringsItBack() {
        long ticket = order("Table 5");
        bumpFirstColumn();
        assertFalse(Screens.text(kds).contains("TABLE 5"));

        shadowOf(kds).clickMenuItem(R.id.RecallOrder);
        Screens.choose(Screens.latest().getListView(), 0);
        // The recall dialog shows the order name as entered, while the column header is in
        // capitals; hence Table 5 here and TABLE 5 on the screen.
        assertTrue(Screens.text(kds).contains("Table 5"));
        Screens.press(AlertDialog.BUTTON_POSITIVE);

        assertTrue(Screens.text(kds).contains("TABLE 5"));
        assertTrue(Screens.bumped(false).isEmpty());
        assertTrue(Screens.sent().contains("RecallOrder " + ticket));
    }

    @Test
    public void clearRemovesClosedOrdersAndLeavesNothingToRecall() {
        long ticket = order("Table 5");
        bumpFirstColumn();

        shadowOf(kds).clickMenuItem(R.id.RecallOrder);
        assertTrue(Screens.text(kds).contains("Closed Orders"));
        // The positive button on the closed-orders list asks to clear, and a second dialog
        // confirms it.
        Screens.press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(Screens.text(kds).contains("Are you sure you would like to clear all old orders?"));
        Screens.press(AlertDialog.BUTTON_POSITIVE);

        assertTrue(Screens.bumped(false).isEmpty());
        Cursor items = db.getPOSTransSquare(ticket, DBAdapter.getInstance().openDatabase());
        // Clearing also removes the ticket's Square rows from POSTRANS storage.
        assertEquals(0, items.getCount());
        DBAdapter.getInstance().closeDatabase();
        shadowOf(kds).clickMenuItem(R.id.RecallOrder);
        assertTrue(Screens.text(kds).contains("No orders available to recall."));
    }

    @Test
    public void bumpKeepsOnlyNewest25BumpedOrders() {
        List<Long> old = new ArrayList<>();
        // Fills the bumped list with 25 orders that the cloud service already took and bumped,
        // before one more bump.
        for (int i = 0; i < 25; i++) {
            long ticket = nextTicket++;
            db.insertPOSTRANSSquareRecord(ticket, "Old " + i, "Ann");
            db.insertPOSTRANSRecord(4, ticket, "10:00", "10:00", 1000L + i, 0, 0L);
            // the cloud service took the order and its bump
            db.setOrderPostedSuccessful(ticket, 100 + i, "2024-01-01T10:00:00Z");
            db.setOrderBumpSuccessful(100 + i);
            old.add(ticket);
        }
        long last = order("Table 26");

        bumpFirstColumn();

        // Bumping the 26th drops only the oldest, old[0], so old[1..24] plus the new ticket stay,
        // 25 in all.
        List<Long> kept = new ArrayList<>(old.subList(1, 25));
        kept.add(last);
        assertEquals(kept, Screens.bumped(false));
    }

    @Test
    public void bottomChoiceOnSplitDisplayRecallsNewestBottomOrder() {
        long top = nextTicket++;
        long bottom = nextTicket++;
        // The two tickets differ only in the sixth argument and the fifth value: top gets 0 and
        // bottom gets 1.
        db.insertPOSTRANSRecord(4, top, "10:00", "10:00", 2000L, 0, 0L);
        db.insertPOSTRANSRecord(4, bottom, "10:00", "10:00", 1000L, 1, 0L);
        // as the display settings set them
        KdsApplication.KitVideo.setIsPresentationDisplay(true);
        KdsApplication.KitVideo.setSplitScreen(true);

        shadowOf(kds).clickMenuItem(R.id.RecallOrder);
        // Row 1 of the recall choices is the bottom choice on a split display.
        Screens.choose(Screens.latest().getListView(), 1);

        // Only the bottom order comes back. The top ticket is still listed by bumped(false), and
        // the open bottom orders hold just the bottom ticket.
        assertEquals(Arrays.asList(top), Screens.bumped(false));
        assertTrue(Screens.bumped(true).isEmpty());
        Cursor open = db.getAllPOSTransbtm(DBAdapter.getInstance().openDatabase());
        assertEquals(1, open.getCount());
        assertEquals(bottom, open.getLong(open.getColumnIndexOrThrow("ticketID")));
        DBAdapter.getInstance().closeDatabase();
    }

    private void bumpFirstColumn() {
        // a tap within half a second of the screen's start or of the last bump is taken as a double tap
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Tapping a column header bumps the order shown in that column.
        kds.findViewById(R.id.header1layout).performClick();
        Screens.idle(300);
    }

    /** Puts a Square order in the database as a print job does, and refreshes the screen. */
    private long order(String name) {
        long ticket = nextTicket++;
        kds.insertTicketDataIntoDatabaseSquare(new ArrayList<>(Arrays.asList(new TicketItem("1", "Burger"))),
                ticket, name, "Ann", "10:00", "10:00");
        // Called after the insert so that the screen text the tests check includes the new order.
        kds.updateScreen();
        Screens.idle(300);
        return ticket;
    }
}
