/*
 * Plays a Square point of sale against KDS over loopback: print jobs and replies on port 9100, a
 * status inquiry on 9101, and a discovery broadcast over UDP on 22222. start() stops any running
 * KDS, stores device settings with the given column count, display type, split screen and caution
 * and late times, then launches KDS. stopKds() runs after each test as well, so ports, orders and
 * settings never carry over. Tickets are built as bytes in Android and iOS register layouts with
 * the PointOfSale helpers; print() sends them as one job, and some tests hand the bytes to
 * Square.parseTicket directly. Swipes are driven on the columns' horizontal scroll view.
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
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/** KDS as a Star network printer for a Square point of sale, whose part the test plays over loopback sockets. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class KdsOrdersTest {

    private ActivityController<KDS> controller;

    /** Destroys KDS, which frees its ports, and drops the stored orders and settings. */
    @After
    public void stopKds() {
        // Some tests never start KDS, so the controller may be null.
        if (controller != null) controller.pause().stop().destroy();
        // Cleared so that a later call, from start() or the @After, does not destroy the same
        // activity twice.
        controller = null;
        Screens.clear(Screens.ORDERS_AND_SETTINGS);
    }

    /** Stores the device settings as the setup screens do (POS type 5, no back-office server) and starts KDS. */
    private KDS start(int panels, int displayType, int splitScreen, int cautionSeconds, int lateSeconds) {
        // Stops the earlier KDS first, so a loop that restarts it frees the ports before the new
        // instance listens on them.
        stopKds();
        // The first argument is -1 and the server IP is null. Panels, split screen and display
        // type go in the positions the setup screens use, and the last argument, 5, is the POS
        // type.
        new DBAdapter().insertDeviceDataRecord(-1, "127.0.0.1", null, "/kdssvr/video_control", "/kdssvr/video_check", "/kdssvr/video_trans",
                "/kdssvr/video_revcenter", "/kdssvr/video_FB_Update", "/bgcrecipes/Sitecontents", "/kdssvr/Kds.apk",
                "/kdssvr/bump_time", 12, 3, 0, 2, 1, cautionSeconds, lateSeconds, 200, 300, 1, 4, 3, 3, 1, 1, panels, 3, "", 0, splitScreen,
                displayType, 5);
        controller = Screens.launch(KDS.class, new Intent(RuntimeEnvironment.getApplication(), KDS.class));
        Screens.idle(300);
        return controller.get();
    }

    @Test
    public void statusInquiriesGetStatusReplies() throws Exception {
        start(5, 0, 0, 300, 420);
        try (Socket pos = new Socket("127.0.0.1", 9100)) {
            pos.setSoTimeout(5000);
            InputStream in = pos.getInputStream();
            // KDS sends an 11-byte reply as soon as the connection opens, before the point of sale
            // writes anything.
            assertEquals("2386020000000004000000", hex(read(in, 11)));
            // a status inquiry and an Android initialize in one chunk: an answer to each
            pos.getOutputStream().write(bytes("1B0601", "1B232A0A00"));
            // 51 bytes are read: two 11-byte replies plus a 29-byte answer to the initialize.
            assertEquals("2386020000000006000000" + "2386000000000000000000"
                    + "238600000000000400001231313A42000B1B232A2C5337332E330A003B", hex(read(in, 51)));
        }
        try (Socket status = new Socket("127.0.0.1", 9101)) {
            status.setSoTimeout(5000);
            status.getOutputStream().write(bytes("1B0601"));
            // The status port answers the same inquiry with a single 11-byte reply.
            assertEquals("2386020000000002000000", hex(read(status.getInputStream(), 11)));
        }
    }

    @Test
    public void printJobWithTwoTicketsShowsTwoColumnsForEveryColumnCountAndDisplayType() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // columns, display type (0 small, 2 large), split screen
        for (int[] setting : new int[][] {{4, 0, 0}, {5, 0, 0}, {4, 2, 0}, {5, 2, 0}, {5, 2, 1}}) {
            KDS kds = start(setting[0], setting[1], setting[2], 300, 420);
            // Read and discarded before printing, so the PostOrder count below covers only this
            // job.
            Screens.sent();
            print(androidTicket(), iosTicket());
            // Waits until the second column is filled, which means both tickets were parsed and
            // drawn.
            Screens.until(10000, () -> !text(kds, R.id.textName2).isEmpty());

            // The name "Table 5" and the "To Go" line give "TABLE 5 TO GO" with the to-go red
            // header; the setting is part of the failure message.
            assertEquals(Arrays.toString(setting), "TABLE 5 TO GO", text(kds, R.id.textName1));
            assertEquals("12:30 PM", text(kds, R.id.textDate1));
            assertEquals(app.getColor(R.color.togored), ((ColorDrawable) kds.findViewById(R.id.header1layout).getBackground()).getColor());
            // "1 x Burger" is shown as "1-Burger", and lines() collapses the modifier's indent.
            assertEquals("1-Burger Cheese 2-Fries", lines(kds, R.id.orderDetail1));

            // The name "Ann" and the "Pickup 1:15 PM" line give "ANN PICKUP:1:15 PM" with an aqua
            // header.
            assertEquals(Arrays.toString(setting), "ANN PICKUP:1:15 PM", text(kds, R.id.textName2));
            assertEquals("12:45 PM", text(kds, R.id.textDate2));
            assertEquals(app.getColor(R.color.aqua), ((ColorDrawable) kds.findViewById(R.id.header2layout).getBackground()).getColor());
            // The hand-built "No onions" line, with its own prefix, still shows as a line of the
            // order.
            assertEquals("1-Salad Ranch No onions", lines(kds, R.id.orderDetail2));
            // Two tickets leave the third column empty.
            assertEquals("", text(kds, R.id.textName3));

            String time1 = text(kds, R.id.textTime1), time2 = text(kds, R.id.textTime2);
            // Waits until both elapsed-time fields have changed, which proves their timers run.
            Screens.until(10000, () -> !text(kds, R.id.textTime1).equals(time1) && !text(kds, R.id.textTime2).equals(time2));
            assertNotEquals(time1, text(kds, R.id.textTime1));
            assertNotEquals(time2, text(kds, R.id.textTime2));

            // KDS posts one order message for each ticket.
            assertEquals(Arrays.toString(setting), 2, Screens.sent().stream().filter(sent -> sent.startsWith("PostOrder ")).count());
        }
    }

    @Test
    public void ticketsOfOneJobGetTheirOwnIds() {
        // The job is built once and parsed 20 times, so an id clash that happens only sometimes
        // still has a chance to show.
        byte[] job = bytes(androidTicket(), iosTicket());
        for (int i = 0; i < 20; i++) {
            ArrayList<SquareOrder> orders = Square.parseTicket(job);
            assertEquals(2, orders.size());
            assertNotEquals(orders.get(0).ticketID, orders.get(1).ticketID);
        }
    }

    @Test
    public void jobOpeningWithAnEndMarkerAndGreekItemsParses() throws Exception {
        // an end marker with nothing before it, then an Android and an iOS ticket, each with a Greek dish
        String moussaka = "001B450020" + hex("1 x Μουσακάς\n".getBytes(StandardCharsets.UTF_8)); // an item line in UTF-8
        byte[] job = bytes("0A0A001B6430", androidTicket(moussaka, main("1 x Tea"), side("Lemon")), iosTicket(moussaka, main("1 x Tea")));
        // parsed on a thread of its own, so that a parse that never ends fails the test
        FutureTask<ArrayList<SquareOrder>> parse = new FutureTask<>(() -> Square.parseTicket(job));
        Thread thread = new Thread(parse);
        thread.setDaemon(true);
        thread.start();
        // get throws a TimeoutException after 10 seconds, which fails the test.
        ArrayList<SquareOrder> orders = parse.get(10, TimeUnit.SECONDS);
        assertEquals(2, orders.size());
        // The modifier line has an empty quantity, so its entry is a space followed by "Lemon".
        assertEquals("[1 Μουσακάς, 1 Tea,  Lemon]", items(orders.get(0)));
        assertEquals("[1 Μουσακάς, 1 Tea]", items(orders.get(1)));
    }

    /** An order's items as "quantity name". */
    private static String items(SquareOrder order) {
        // Item names are trimmed, but quantities are kept as they are.
        return order.items.stream().map(item -> item.qty + " " + item.item.trim()).toList().toString();
    }

    @Test
    public void swipesTurnTheColumnsPage() {
        CustomHorizontalScrollView columns = start(5, 0, 0, 300, 420).findViewById(R.id.customHsView);
        // One page step is the view's full width.
        int page = columns.getWidth();
        swipe(columns, 700, 1200); // to the right on the first page: no page before it
        assertEquals(0, columns.getScrollX());
        swipe(columns, 1200, 700); // to the left: columns 6 to 10
        assertEquals(page, columns.getScrollX());
        swipe(columns, 1200, 700); // no page after the last
        assertEquals(page, columns.getScrollX());
        swipe(columns, 700, 1200);
        assertEquals(0, columns.getScrollX());
    }

    /** A finger's quick swipe across the empty foot of the columns. */
    private static void swipe(CustomHorizontalScrollView view, float from, float to) {
        long t = SystemClock.uptimeMillis();
        // All three events are at y = 700, and the whole gesture lasts 20 ms, making it a quick
        // swipe.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 700, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (from + to) / 2, 700, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, to, 700, 0));
        // Gives the page scroll time to finish before getScrollX is read.
        Screens.idle(1000);
    }

    @Test
    public void discoveryGetsPrinterReply() throws Exception {
        start(5, 0, 0, 300, 420);
        try (DatagramSocket pos = new DatagramSocket()) {
            pos.setSoTimeout(5000);
            byte[] ask = "STR_BCAST".getBytes(StandardCharsets.US_ASCII);
            pos.send(new DatagramPacket(ask, ask.length, InetAddress.getByName("127.0.0.1"), 22222));
            DatagramPacket reply = new DatagramPacket(new byte[1024], 1024);
            pos.receive(reply);
            // The reply is 302 bytes and starts with the same STR_BCAST text as the query.
            assertEquals(302, reply.getLength());
            assertEquals("STR_BCAST", new String(reply.getData(), 0, 9, StandardCharsets.US_ASCII));
            // The four bytes at offset 88 must equal the loopback address in network byte order.
            assertEquals("7F000001", hex(Arrays.copyOfRange(reply.getData(), 88, 92)));
        }
    }

    @Test
    public void agedOrderShowsLateBackground() throws Exception {
        // Caution after 1 second and late after 2, so the late border appears within the wait
        // below.
        KDS kds = start(5, 2, 0, 1, 2);
        print(androidTicket());
        Screens.until(10000, () -> !text(kds, R.id.textName1).isEmpty());
        // Waits for the first column's background to switch to the late border.
        Screens.until(10000, () -> background(kds) == R.drawable.border_order_late);
        assertEquals(R.drawable.border_order_late, background(kds));
    }

    private static byte[] androidTicket() {
        return androidTicket(main("1 x Burger"), side("Cheese"), main("2 x Fries"));
    }

    /** An Android register's ticket with these item lines. */
    private static byte[] androidTicket(String... items) {
        // Hex strings and byte arrays are mixed freely; the cast spreads the item strings as
        // separate parts for bytes().
        return bytes("1B232A0A00", "1B5731", ascii("Table 5\n   12:30 PM\n" + LINE + "To Go\n"), bytes((Object[]) items),
                ascii(LINE + "Register 1\n"), "0A0A001B6430");
    }

    private static byte[] iosTicket() {
        // The third line is built by hand with a prefix of its own, unlike the lines made by
        // side().
        return iosTicket(main("1 x Salad"), side("Ranch"), "001B35001B460020202020202D20" + ascii("No onions\n"));
    }

    /** An iOS register's ticket with these item lines. */
    private static byte[] iosTicket(String... items) {
        // Unlike the Android layout, the pickup line is followed by a second LINE before the
        // items.
        return bytes("1B0601", "0A00", ascii("Ann\n   12:45 PM\n" + LINE + "Pickup 1:15 PM\n" + LINE), bytes((Object[]) items),
                ascii(LINE + "Register 2\n"), "0A0A001B6430");
    }

    /** Sends one print job as the point of sale does and closes the connection once the printer has answered. */
    private static void print(byte[]... tickets) throws Exception {
        try (Socket pos = new Socket("127.0.0.1", 9100)) {
            pos.setSoTimeout(10000);
            OutputStream out = pos.getOutputStream();
            out.write(bytes("1B1D03030000"));
            for (byte[] ticket : tickets) out.write(ticket);
            // The job ends with the end command and "1717"; after shutdownOutput, the loop reads
            // until KDS closes the connection.
            out.write(bytes("1B1D03040000", "1717"));
            pos.shutdownOutput();
            InputStream in = pos.getInputStream();
            while (in.read() >= 0) { }
        }
    }

    private static int background(KDS kds) {
        // The resource id the first column's background drawable was created from.
        return shadowOf(kds.findViewById(R.id.orderDetail1).getBackground()).getCreatedFromResId();
    }

    private static String text(KDS kds, int id) {
        return ((TextView) kds.findViewById(id)).getText().toString();
    }

    /** The order lines of a column, with their indents and breaks as single spaces. */
    private static String lines(KDS kds, int id) {
        return text(kds, id).replace('\u00a0', ' ').trim().replaceAll("\\s+", " ");
    }
}
