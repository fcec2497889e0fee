package com.solderia.kds;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.IntentService;
import android.content.Intent;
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
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Starts the app from its launcher under Robolectric and prints the screen that it reaches and its
 * text: `mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=com.solderia.kds.AppStart`.
 * -Dactivity=NAME starts that activity instead; -Dstay=SECONDS keeps the app running that long,
 * printing the screen again whenever its text changes; -Dinput=true also takes a user's actions,
 * one a line, from standard input (see {@link #act}) until it ends.
 */
@RunWith(RobolectricTestRunner.class)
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
                act(activity, action);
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
     * One user action: `type ID TEXT` types into the view with that id name, `click TEXT|ID` clicks the
     * view showing that text (or with that id name), `item TEXT` chooses that row of a shown list,
     * `menu ID` chooses that menu item, `back` presses Back, `wait SECONDS` waits.
     */
    private static void act(Activity activity, String action) {
        String[] words = action.split(" ", 2);
        String rest = words.length > 1 ? words[1] : "";
        View root = root(activity);
        switch (words[0]) {
            case "type": {
                String[] idAndText = rest.split(" ", 2);
                View view = find(root, idAndText[0], false);
                if (view instanceof TextView) ((TextView) view).setText(idAndText.length > 1 ? idAndText[1] : "");
                else System.out.println("no field " + idAndText[0]);
                break;
            }
            case "click": {
                View view = find(root, rest, false);
                while (view != null && !view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
                if (view != null) view.performClick();
                else System.out.println("nothing shows " + rest);
                break;
            }
            case "item": {
                View row = find(root, rest, true);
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
            case "back":
                activity.onBackPressed();
                break;
            case "wait":
                Screens.idle((long) (Double.parseDouble(rest) * 1000));
                break;
            default:
                System.out.println("actions: type ID TEXT, click TEXT, item TEXT, menu ID, back, wait SECONDS");
        }
    }

    /** The window on top: the showing dialog, else the activity's. */
    private static View root(Activity activity) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
    }

    /** The first shown view whose id name or text is the given one (a list row only, when asked). */
    private static View find(View view, String key, boolean row) {
        if (!view.isShown()) return null;
        boolean inList = view.getParent() instanceof AdapterView;
        if (!row || inList) {
            String id = null;
            try {
                if (view.getId() > 0) id = view.getResources().getResourceEntryName(view.getId());
            } catch (RuntimeException unnamed) {
                // an id made in code has no name
            }
            if (key.equals(id) || key.equals(String.valueOf(Screens.text(view)).trim())) return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), key, row);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static String print(Activity activity) {
        String text = Screens.text(activity);
        System.out.println("Activity: " + activity.getClass().getName());
        System.out.println(text);
        return activity.getClass().getName() + text;
    }
}
