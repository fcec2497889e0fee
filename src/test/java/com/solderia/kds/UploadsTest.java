package com.solderia.kds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import standin.CloudService;
import standin.DiagnosticsCollector;

@RunWith(RobolectricTestRunner.class)
public class UploadsTest {

    private static final long TICKET = 1700000000000L;

    private CloudService cloud;
    private DiagnosticsCollector collector;
    private Application app;

    @Before
    public void startServices() throws IOException {
        app = RuntimeEnvironment.getApplication();
        cloud = Screens.cloud();
        collector = new DiagnosticsCollector(0);
        collector.start();
        System.setProperty("kds.diagnostics.url", "http://127.0.0.1:" + collector.getPort());
        // The token comes from the cloud's own sign-in reply, so the services' calls carry one the
        // service knows.
        new Account(app, "cook@example.com", signIn("cook@example.com", "secret"), "tablet-1");
    }

    @After
    public void stopServices() {
        cloud.stop();
        collector.stop();
        System.clearProperty("kds.url");
        System.clearProperty("kds.diagnostics.url");
    }

    @Test
    public void newOrderIsPostedAndGetsItsServerId() {
        storeSquareOrder();
        runService("PostOrder");

        assertEquals(1, cloud.orders().size());
        JsonObject posted = cloud.orders().get(0).order;
        assertEquals("Table 4", posted.get("name").getAsString());
        assertEquals("Burger", posted.getAsJsonArray("items").get(0).getAsJsonObject().get("name").getAsString());
        // The id that the service gave the order is written back into POSTRANS.order_id.
        assertEquals(posted.get("id").getAsInt(), column("order_id"));
        // the device log keeps no account's token
        String token = new Account(app).auth_token;
        assertTrue(ShadowLog.getLogs().stream().noneMatch(log -> log.msg.contains(token)));
    }

    @Test
    public void bumpAndRecallOfAPostedOrderReachTheService() {
        storeSquareOrder();
        runService("PostOrder");
        DBAdapter db = new DBAdapter();

        // The bump time is 90000 ms, one minute thirty seconds, after the ticket's; the service's
        // stored bump time is checked for :01:30.
        db.updateTimeRecordOnPOSTRANS(TICKET + 90000, TICKET);
        runService("BumpOrder");
        CloudService.StoredOrder stored = cloud.orders().get(0);
        assertTrue(stored.bumpedAt, stored.bumpedAt.contains(":01:30."));
        // postStatus goes to 2 after the bump and back to 1 after the recall.
        assertEquals(2, column("postStatus"));

        db.updateRecalledTimePOSTRANS(System.currentTimeMillis(), TICKET);
        runService("RecallOrder");
        assertTrue(cloud.orders().get(0).recalled);
        assertEquals(1, column("postStatus"));
    }

    @Test
    public void unpaidPingSendsSignIn() {
        List<Intent> received = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter("SIGN_IN"));

        runService("Ping");
        // LocalBroadcastManager delivers on the main looper, so the receiver runs only after this
        // idle.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, received.size());
    }

    @Test
    public void alarmUploadsNetworkLinesToTheCollectorAndDeletesThem() throws Exception {
        DBAdapter db = new DBAdapter();
        // a small screen of 5 columns, Square point of sale, no back office
        Screens.settings(300, 400, 200, 176, 0, 2);
        ActivityController<KDS> kds = Robolectric.buildActivity(KDS.class).setup();
        try {
            // KDS writes a network line on each connectivity change
            for (int i = 0; i < 26; i++) app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            // Runs the receivers' work before the alarm is fired.
            shadowOf(Looper.getMainLooper()).idle();
            AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
            // Firing the scheduled alarm's pending intent starts a service; its intent is taken
            // and KdsServerService is run with it directly.
            shadowOf(alarms).getNextScheduledAlarm().operation.send();
            Intent started = shadowOf(app).getNextStartedService();
            Robolectric.buildIntentService(KdsServerService.class, started).create().handleIntent();
        } finally {
            // The activity is torn down even when a step above throws.
            kds.pause().stop().destroy();
        }

        List<String> posts = collector.posts();
        // 26 changes make 26 lines, and the collector gets them as a post of 25 and a post of 1.
        assertEquals(2, posts.size());
        // Counting by split: n occurrences of the phrase give n + 1 parts.
        assertEquals(25, posts.get(0).split("Connected to ").length - 1);
        assertEquals(1, posts.get(1).split("Connected to ").length - 1);
        Cursor left = db.getOrdersReceivedAsPrinter(DBAdapter.getInstance().openDatabase());
        // No lines are left in the table read back through getOrdersReceivedAsPrinter.
        assertEquals(0, left.getCount());
        DBAdapter.getInstance().closeDatabase();
    }

    /** Stores a Square order as KDS does when a ticket comes in. */
    private void storeSquareOrder() {
        // Items first, then the Square row with the name, then the POSTRANS row, all keyed by
        // TICKET; Burger goes in first and is expected first in the posted items.
        DBAdapter db = new DBAdapter();
        db.insertPOSTRANS_ITEMS_SQUARE(TICKET, "1", "Burger");
        db.insertPOSTRANS_ITEMS_SQUARE(TICKET, "0", "No onions");
        db.insertPOSTRANSSquareRecord(TICKET, "Table 4", "Counter");
        db.insertPOSTRANSRecord(4, TICKET, "12:00:00 PM", "12:00:00 PM", 0L, 0, 0L);
    }

    private void runService(String type) {
        Intent intent = new Intent(app, PostOrderIntentService.class)
                .putExtra("PostOrderType", type).putExtra("ticketId", TICKET);
        // handleIntent runs the service's work on the test thread, so it is done when this
        // returns.
        Robolectric.buildIntentService(PostOrderIntentService.class, intent).create().handleIntent();
    }

    private int column(String name) {
        Cursor row = DBAdapter.getInstance().openDatabase()
                .rawQuery("select " + name + " from POSTRANS where ticketID = ?", new String[]{String.valueOf(TICKET)});
        // With no row for TICKET, moveToFirst is false and getInt throws.
        row.moveToFirst();
        int value = row.getInt(0);
        DBAdapter.getInstance().closeDatabase();
        return value;
    }

    private String signIn(String email, String password) throws IOException {
        HttpURLConnection http = (HttpURLConnection) new URL(System.getProperty("kds.url") + "/api/v1/users/sign_in").openConnection();
        http.setDoOutput(true);
        try (OutputStream out = http.getOutputStream()) {
            // Form-encoded fields; the reply's authentication_token is what the Account in
            // startServices stores.
            out.write(("user[email]=" + email + "&user[password]=" + password).getBytes(StandardCharsets.UTF_8));
        }
        try (InputStreamReader in = new InputStreamReader(http.getInputStream(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(in).getAsJsonObject().get("authentication_token").getAsString();
        }
    }
}
