package io.fabric.sdk.android;

import android.content.Context;

/**
 * Stand-in for Fabric's kit: a part that Fabric.with starts; not the real library.
 */
public abstract class Kit {

    protected void onStart(Context context) {
    }
}
