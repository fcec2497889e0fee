/*
 * Application subclass that stores itself in a static field when it is constructed, so
 * getInstance() can reach it from anywhere. On startup it initializes DBAdapter with the
 * application context and starts Fabric with Crashlytics. It also holds shared constants such as
 * the notify action, the preferences name and the log file name.
 */
package com.solderia.kds;

import android.app.Application;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;

import io.fabric.sdk.android.Fabric;

public class KdsApplication extends Application {
    private static KdsApplication instance;
    public static final String NOTIFY = "com.solderia.kds.Notify";
    public static final String ERROR = "ERROR";
    public static final String ToGoPrefs = "ToGoPreferences";

    // Shared Preference Keys
    public static final String UpdateTimeToGoCheck = "UPDATE_TOGO_TIME";

    public static final String logFileName = "kds.txt";
    public static VideoConf KitVideo;


    public KdsApplication() {
        // Set in the constructor, so getInstance() returns this object even before onCreate runs.
        instance = this;
    }

    @Override
    public void onCreate() {
        // DBAdapter is given the application context rather than an activity, so it does not keep
        // a screen alive.
        DBAdapter.initializeInstance(getApplicationContext());
        super.onCreate();
        Fabric.with(this, new CrashlyticsCore(), new Crashlytics());
    }

    public static KdsApplication getInstance() {
        return instance;
    }

}
