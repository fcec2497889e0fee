package com.google.android.gms.location;

import android.location.Location;

/**
 * Stand-in for Google Play Services' location listener; not the real library.
 */
public interface LocationListener {
    void onLocationChanged(Location location);
}
