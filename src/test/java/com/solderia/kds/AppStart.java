package com.solderia.kds;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app from its launcher under Robolectric and prints the screen that it reaches and its
 * text: `mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=com.solderia.kds.AppStart`.
 * -Dactivity=NAME starts that activity instead; -Dstay=SECONDS keeps the app running that long,
 * printing the screen again whenever its text changes.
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
    public void start() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        String name = System.getProperty("activity");
        if (name != null && !name.isEmpty()) intent.setClassName(RuntimeEnvironment.getApplication(), name);
        Activity activity = Screens.follow(Screens.start(intent), 8000);
        String shown = print(activity);
        long end = System.currentTimeMillis() + Long.getLong("stay", 0) * 1000;
        while (System.currentTimeMillis() < end) {
            activity = Screens.follow(activity, 1000);
            String now = activity.getClass().getName() + Screens.text(activity);
            if (!now.equals(shown)) shown = print(activity);
        }
    }

    private static String print(Activity activity) {
        String text = Screens.text(activity);
        System.out.println("Activity: " + activity.getClass().getName());
        System.out.println(text);
        return activity.getClass().getName() + text;
    }
}
