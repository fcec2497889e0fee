package com.solderia.kds;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.BackOfficeServer;
import standin.CloudService;

/**
 * Runs the app's main looper and follows the activities that it starts, as a user's device would;
 * sets up and reads back what the tests share: the stored settings and orders, dialogs, stand-in servers.
 */
public class Screens {

    /** The tables of the orders and the device settings. */
    public static final String[] ORDERS_AND_SETTINGS = {"POSTRANS", "POSTRANS_SQUARE", "POSTRANS_ITEMS_SQUARE", "DEVICE_INFO"};

    /** Lets the app run for up to the given time, following each activity that it starts; returns the last one. */
    public static Activity follow(Activity activity, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            idle(100);
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next == null) next = shadowOf(activity).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                activity = start(next);
            }
        }
        return activity;
    }

    /** Starts the activity that the intent names, through its whole life cycle up to resumed. */
    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) {
        try {
            return launch((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent).get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the activity through its whole life cycle up to resumed, its window shown as on a device's screen (intent may be null). */
    public static <T extends Activity> ActivityController<T> launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        // the window manager here never reports the window as shown to the app, which chronometers wait for; a shown window is
        // drawn, so frames come with the clock as on a device (else a view that asks for frame after frame never lets the looper idle)
        ShadowChoreographer.setPaused(true);
        // the first frame attaches the views to their window
        shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay());
        Object window = controller.get().getWindow().getDecorView().getViewRootImpl();
        if (window != null) {
            ReflectionHelpers.callInstanceMethod(window, "dispatchAppVisibility", ClassParameter.from(boolean.class, true));
            shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay());
        }
        return controller;
    }

    /** Runs the main looper while the given real time passes, so background threads can post to it. */
    public static void idle(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            // in steps shorter than a frame, so that a shown window gets each frame that it asks for in its time
            for (int i = 0; i < 5; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try { Thread.sleep(10); } catch (InterruptedException e) { return; }
        } while (System.currentTimeMillis() < end);
    }

    /** Runs the app until the condition holds, for the given real time at most. */
    public static void until(long millis, BooleanSupplier done) {
        for (long end = System.currentTimeMillis() + millis; !done.getAsBoolean() && System.currentTimeMillis() < end; ) idle(100);
    }

    /** The text that the activity (and the dialog on top of it, if any) shows, one view a line. */
    public static String text(Activity activity) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        String shown = text(activity.getWindow().getDecorView());
        return dialog != null && dialog.isShowing() ? shown + text(dialog.getWindow().getDecorView()) : shown;
    }

    /** The text that a view and the views inside it show, one view a line. */
    public static String text(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            CharSequence text = textView.getText().length() > 0 ? textView.getText() : textView.getHint();
            if (text != null && text.length() > 0) out.append(text).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }

    /** Empties the tables: the database outlives each test's application. */
    public static void clear(String... tables) {
        SQLiteDatabase data = DBAdapter.getInstance().openDatabase();
        for (String table : tables) data.delete(table, null, null);
        DBAdapter.getInstance().closeDatabase();
    }

    /** Stores the device settings as the setup screens do: 5 columns, a point of sale on this machine; times in seconds. */
    public static void settings(int caution, int late, int dtCaution, int dtLate, int displayType, int posType) {
        DBAdapter.getInstance().insertDeviceDataRecord(1, "127.0.0.1", "127.0.0.1", "", "", "", "", "", "", "", "", 12, 3, 0, 2, 1,
                caution, late, dtCaution, dtLate, 0, 0, 3, 2, 0, 0, 5, 3, "", 4, 0, displayType, posType);
    }

    /** The tickets of the bumped orders (of the bottom screen, when asked) in the store's order. */
    public static List<Long> bumped(boolean bottom) {
        DBAdapter db = DBAdapter.getInstance();
        List<Long> tickets = new ArrayList<>();
        Cursor rows = bottom ? db.getAllPOSTransBumpedEntriesBtm(db.openDatabase()) : db.getAllPOSTransBumpedEntries(db.openDatabase());
        for (boolean more = rows.moveToFirst(); more; more = rows.moveToNext()) {
            tickets.add(rows.getLong(rows.getColumnIndexOrThrow("ticketID")));
        }
        db.closeDatabase();
        return tickets;
    }

    /** The post-order service requests started since the last call, as "type ticket". */
    public static List<String> sent() {
        List<String> requests = new ArrayList<>();
        Intent service;
        while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            requests.add(service.getStringExtra("PostOrderType") + " " + service.getLongExtra("ticketId", 0));
        }
        return requests;
    }

    /** The dialog shown last. */
    public static AlertDialog latest() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Presses a button of the dialog shown last. */
    public static void press(int button) {
        latest().getButton(button).performClick();
        idle(300);
    }

    /** Taps a row of a list. */
    public static void choose(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle(100);
    }

    /** Starts a back-office server that lists the displays 3 Grill and 5 Fry, and points the app at it. */
    public static BackOfficeServer backOffice() throws IOException {
        BackOfficeServer server = new BackOfficeServer(0);
        server.addDisplay(3, "Grill");
        server.addDisplay(5, "Fry");
        server.start();
        System.setProperty("kds.backoffice.port", String.valueOf(server.getPort()));
        return server;
    }

    /** Starts a cloud service with the user cook@example.com (password "secret"), and points the app at it. */
    public static CloudService cloud() throws IOException {
        CloudService cloud = new CloudService(0);
        cloud.addUser("cook@example.com", "secret");
        cloud.start();
        System.setProperty("kds.url", "http://127.0.0.1:" + cloud.getPort());
        return cloud;
    }
}
