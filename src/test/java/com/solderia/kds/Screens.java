package com.solderia.kds;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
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

    /** The activities that were started and have not finished, the one on top last, as a device keeps them. */
    private static final List<ActivityController<?>> shown = new ArrayList<>();
    /** The start of each that the app started: the request for a result that it answers. */
    private static final Map<ActivityController<?>, IntentForResult> requests = new HashMap<>();
    private static final Map<Activity, ActivityController<?>> controllers = new WeakHashMap<>();

    /**
     * Lets the app run for up to the given time, following each activity that it starts; returns the one on top.
     * A started activity covers the one that started it, which stops; when the one on top finishes, the one
     * below it comes back and gets its result, as on a device.
     */
    public static Activity follow(Activity activity, long millis) {
        if (shown.isEmpty() || shown.get(shown.size() - 1).get() != activity) {
            shown.clear();
            requests.clear();
            shown.add(controllers.get(activity));
        }
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            idle(100);
            ActivityController<?> top = shown.get(shown.size() - 1);
            IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
            shadowOf(activity).getNextStartedActivity(); // the same start, in Robolectric's other list
            if (next != null && next.intent.getComponent() != null) {
                top.pause();
                ActivityController<?> started = launch(next.intent);
                shown.add(started);
                requests.put(started, next);
                top.stop();
                if (top.get().isFinishing()) {
                    top.destroy();
                    requests.remove(top);
                    shown.remove(top);
                }
            } else if (top.get().isFinishing() && shown.size() > 1) {
                top.pause().stop().destroy();
                shown.remove(top);
                IntentForResult request = requests.remove(top);
                ActivityController<?> below = shown.get(shown.size() - 1).restart();
                if (request.requestCode >= 0) {
                    shadowOf(below.get()).internalCallDispatchActivityResult(null, request.requestCode,
                            shadowOf(top.get()).getResultCode(), shadowOf(top.get()).getResultIntent());
                }
                below.resume();
            }
            activity = shown.get(shown.size() - 1).get();
        }
        return activity;
    }

    /** Starts the activity that the intent names, through its whole life cycle up to resumed. */
    public static Activity start(Intent intent) {
        return launch(intent).get();
    }

    @SuppressWarnings("unchecked")
    private static ActivityController<?> launch(Intent intent) {
        try {
            return launch((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the activity through its whole life cycle up to resumed, its window shown as on a device's screen (intent may be null). */
    public static <T extends Activity> ActivityController<T> launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.put(controller.get(), controller);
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

    /** The app whose clock is kept in step with the real one, and the two clocks' readings when it was first run. */
    private static Object clocked;
    private static long realStart, appStart;

    /** Runs the main looper while the given real time passes, so background threads can post to it; the app's clock keeps pace. */
    public static void idle(long millis) {
        long end = System.currentTimeMillis() + millis;
        if (clocked != RuntimeEnvironment.getApplication()) {
            clocked = RuntimeEnvironment.getApplication();
            realStart = System.currentTimeMillis();
            appStart = SystemClock.uptimeMillis();
        }
        boolean last;
        do {
            // the last round, once the time is up, catches up with the time that the rounds before it took
            last = System.currentTimeMillis() >= end;
            if (!last) {
                try { Thread.sleep(10); } catch (InterruptedException e) { return; }
            }
            // what is due runs, then the clock moves on in steps shorter than a frame, so that a shown window gets
            // each frame that it asks for in its time (a clock that a test moved on waits for the real one)
            long now = appStart + System.currentTimeMillis() - realStart;
            do {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(0, Math.min(10, now - SystemClock.uptimeMillis()))));
            } while (SystemClock.uptimeMillis() < now);
        } while (!last);
    }

    /** Runs the app until the condition holds, for the given real time at most. */
    public static void until(long millis, BooleanSupplier done) {
        for (long end = System.currentTimeMillis() + millis; !done.getAsBoolean() && System.currentTimeMillis() < end; ) idle(100);
    }

    /** The text that the activity (and the dialog on top of it, if any) shows, one view a line. */
    public static String text(Activity activity) {
        Dialog dialog = dialog(activity);
        String shown = text(activity.getWindow().getDecorView());
        return dialog != null ? shown + text(dialog.getWindow().getDecorView()) : shown;
    }

    /** The dialog that the activity shows on top, if any. */
    public static Dialog dialog(Activity activity) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Context owner = dialogs.get(i).getContext();
            while (owner instanceof ContextWrapper && owner != activity) owner = ((ContextWrapper) owner).getBaseContext();
            if (owner == activity && dialogs.get(i).isShowing()) return dialogs.get(i);
        }
        return null;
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
