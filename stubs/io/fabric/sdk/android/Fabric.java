package io.fabric.sdk.android;

import android.content.Context;

/**
 * Stand-in for Fabric's start-up: starts the given kits in this process and sends nothing
 * anywhere; not the real library.
 */
public class Fabric {

    public static void with(Context context, Kit... kits) {
        for (Kit kit : kits) {
            kit.onStart(context);
        }
    }
}
