package com.google.android.gms.common;

/**
 * Stand-in for Google Play Services' connection result: only the success code that callers
 * compare with; not the real library.
 */
public class ConnectionResult {

    public static final int SUCCESS = 0;
}
