package com.crashlytics.android.core;

import android.content.Context;
import android.util.Log;

import io.fabric.sdk.android.Kit;

/**
 * Stand-in for the Crashlytics crash-report service: what the app reports is written to
 * android.util.Log and kept nowhere else; not the real library.
 */
public class CrashlyticsCore extends Kit {

    private static final String TAG = "Crashlytics";
    private static CrashlyticsCore instance;

    public static synchronized CrashlyticsCore getInstance() {
        if (instance == null) {
            instance = new CrashlyticsCore();
        }
        return instance;
    }

    @Override
    protected void onStart(Context context) {
        synchronized (CrashlyticsCore.class) {
            instance = this;
        }
    }

    public void setUserEmail(String email) {
        Log.i(TAG, "user email: " + email);
    }

    public void setUserIdentifier(String identifier) {
        Log.i(TAG, "user identifier: " + identifier);
    }

    public void setUserName(String name) {
        Log.i(TAG, "user name: " + name);
    }

    public void setString(String key, String value) {
        Log.i(TAG, key + ": " + value);
    }

    public void log(String message) {
        Log.d(TAG, message);
    }

    /**
     * This stub only writes the throwable to the log, while the real CrashlyticsCore records it as
     * a non-fatal crash report to upload.
     */
    public void logException(Throwable throwable) {
        Log.w(TAG, "exception", throwable);
    }
}
