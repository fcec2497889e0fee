package com.google.android.gms.common;

import android.content.Context;

/**
 * Stand-in for Google Play Services' availability check: the stand-in services are always
 * present; not the real library.
 */
public class GooglePlayServicesUtil {

    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
