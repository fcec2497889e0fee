package com.solderia.kds;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

/**
 * Starts the app from its launcher under Robolectric and prints the screen that it reaches and its
 * text: `mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=com.solderia.kds.AppStart`.
 * -Dactivity=NAME starts that activity instead; -Dstay=SECONDS keeps the app running that long,
 * printing the screen again whenever its text changes; -Dinput=true also takes a user's actions,
 * one a line, from standard input (see {@link #act}) until it ends.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land") // a kitchen tablet's screen
public class AppStart {

    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = JUnitCore.runClasses(AppStart.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws InterruptedException {
        // a device has its own identifier, which the app registers with the cloud service
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "robolectric-tablet");
        // the app's clocks read the time of day, as Robolectric's alarm manager takes them, and alarms go off when due;
        // the network's state is a sticky broadcast, which a receiver gets when it registers
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        ShadowAlarmManager.setAutoSchedule(true);
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        String name = System.getProperty("activity");
        if (name != null && !name.isEmpty()) intent.setClassName(RuntimeEnvironment.getApplication(), name);
        Activity activity = Screens.follow(Screens.start(intent), 8000);
        String shown = print(activity);
        BlockingQueue<String> actions = Boolean.getBoolean("input") ? read() : new LinkedBlockingQueue<>();
        long end = System.currentTimeMillis() + Long.getLong("stay", 0) * 1000;
        while (System.currentTimeMillis() < end || Boolean.getBoolean("input")) {
            String action = actions.poll(100, TimeUnit.MILLISECONDS);
            if ("".equals(action)) break;
            if (action != null) {
                System.out.println("> " + action);
                activity = act(activity, action);
            }
            activity = Screens.follow(activity, action == null ? 500 : 1500);
            runServices();
            String now = activity.getClass().getName() + Screens.text(activity);
            if (!now.equals(shown)) shown = print(activity);
        }
    }

    /** Runs the services that the app started, as Android would, one after the other. */
    @SuppressWarnings("unchecked")
    private static void runServices() {
        for (Intent service; (service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            System.out.println("Service: " + service.getComponent().getShortClassName() + " " + service.getExtras());
            try {
                Class<? extends IntentService> type = (Class<? extends IntentService>) Class.forName(service.getComponent().getClassName());
                Robolectric.buildIntentService(type, service).create().handleIntent().destroy();
            } catch (ClassNotFoundException | RuntimeException e) {
                System.out.println("Service failed: " + e);
            }
        }
    }

    /** The lines of standard input; an empty string marks its end. */
    private static BlockingQueue<String> read() {
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line; (line = in.readLine()) != null; ) if (!line.trim().isEmpty()) lines.add(line.trim());
            } catch (java.io.IOException e) {
                // ends the input
            }
            lines.add("");
        });
        reader.setDaemon(true);
        reader.start();
        return lines;
    }

    /**
     * One user action: `type ID TEXT` types into the view with that id name (a spinner chooses the entry showing
     * TEXT; `type "HINT" TEXT` the field showing that hint), `click TEXT|ID` clicks the view showing that text
     * (or with that id name), `item TEXT` chooses the row of a shown list that shows TEXT on one of its lines,
     * `menu ID` chooses that menu item, `back` presses Back, `allow` grants the permissions that the app asked for,
     * `location LAT LNG` reports that fix of the device, `wait SECONDS` waits.
     */
    private static Activity act(Activity activity, String action) {
        String[] words = action.split(" ", 2);
        String rest = words.length > 1 ? words[1] : "";
        View root = root(activity);
        switch (words[0]) {
            case "type": {
                boolean hint = rest.startsWith("\"");
                int split = hint ? rest.indexOf('"', 1) + 1 : rest.indexOf(' ');
                if (split <= 0) split = rest.length();
                String key = hint ? rest.substring(1, split - 1) : rest.substring(0, split), text = rest.substring(split).trim();
                View view = find(root, hint ? v -> v instanceof TextView && key.equals(String.valueOf(((TextView) v).getHint())) : named(key));
                if (view instanceof AdapterView) {
                    AdapterView<?> entries = (AdapterView<?>) view;
                    for (int i = 0; i < entries.getCount(); i++) if (text.equals(String.valueOf(entries.getItemAtPosition(i)))) entries.setSelection(i);
                } else if (view instanceof TextView) {
                    ((TextView) view).setText(text);
                } else {
                    System.out.println("no field " + key);
                }
                break;
            }
            case "click": {
                View view = find(root, named(rest));
                while (view != null && !view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
                if (view != null) view.performClick();
                else System.out.println("nothing shows " + rest);
                break;
            }
            case "item": {
                View row = find(root, v -> v.getParent() instanceof AdapterView && Arrays.asList(Screens.text(v).split("\n")).contains(rest));
                if (row != null) {
                    AdapterView<?> list = (AdapterView<?>) row.getParent();
                    int position = list.getPositionForView(row);
                    list.performItemClick(row, position, list.getItemIdAtPosition(position));
                } else {
                    System.out.println("no row " + rest);
                }
                break;
            }
            case "menu":
                shadowOf(activity).clickMenuItem(activity.getResources().getIdentifier(rest, "id", activity.getPackageName()));
                break;
            case "back": {
                // a showing dialog takes the key first
                Dialog dialog = Screens.dialog(activity);
                if (dialog != null) dialog.onBackPressed();
                else activity.onBackPressed();
                break;
            }
            case "allow": {
                // the user's answer to Android's prompt for the permissions that the activity asked for
                ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
                if (asked == null) {
                    System.out.println("no permission asked");
                    break;
                }
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
                int[] granted = new int[asked.requestedPermissions.length];
                activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
                break;
            }
            case "location": {
                String[] latLng = rest.split(" ");
                Location fix = new Location(LocationManager.GPS_PROVIDER);
                fix.setLatitude(Double.parseDouble(latLng[0]));
                fix.setLongitude(Double.parseDouble(latLng[1]));
                fix.setTime(System.currentTimeMillis());
                shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
                break;
            }
            case "wait":
                return Screens.follow(activity, (long) (Double.parseDouble(rest) * 1000));
            default:
                System.out.println("actions: type ID|\"HINT\" TEXT, click TEXT, item TEXT, menu ID, back, allow, location LAT LNG, wait SECONDS");
        }
        return activity;
    }

    /** The window on top: the showing dialog, else the activity's. */
    private static View root(Activity activity) {
        Dialog dialog = Screens.dialog(activity);
        return dialog != null ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
    }

    /** A view whose id name or text is the given one. */
    private static Predicate<View> named(String key) {
        return view -> {
            String id = null;
            try {
                if (view.getId() > 0) id = view.getResources().getResourceEntryName(view.getId());
            } catch (RuntimeException unnamed) {
                // an id made in code has no name
            }
            return key.equals(id) || key.equals(Screens.text(view).trim());
        };
    }

    /** The first shown view that is as asked, the innermost first (a button rather than the bar that holds it). */
    private static View find(View view, Predicate<View> asked) {
        if (!view.isShown()) return null;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), asked);
                if (found != null) return found;
            }
        }
        return asked.test(view) ? view : null;
    }

    private static String print(Activity activity) {
        String text = Screens.text(activity);
        System.out.println("Activity: " + activity.getClass().getName());
        System.out.println(text);
        return activity.getClass().getName() + text;
    }
}
