package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

/**
 * Stand-in for the Crashlytics kit: does nothing of its own, as the reports go to CrashlyticsCore;
 * not the real library.
 */
public class Crashlytics extends Kit {
}
