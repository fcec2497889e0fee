package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.List;

/**
 * Stand-in for Google Play Services' fused location provider: hands on locations from Android's
 * LocationManager (GPS for high accuracy, else the network, else what is there) until the client
 * disconnects; not the real library. The caller must hold a location permission.
 */
public class FusedLocationProviderApi {

    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener) {
        final LocationManager manager = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        String provider = pickProvider(manager.getAllProviders(), request.getPriority());
        if (provider == null) {
            return;
        }
        final android.location.LocationListener forward = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }
        };
        manager.requestLocationUpdates(provider, request.getInterval(), 0f, forward, Looper.getMainLooper());
        client.addDisconnectAction(new Runnable() {
            @Override
            public void run() {
                manager.removeUpdates(forward);
            }
        });
    }

    private static String pickProvider(List<String> available, int priority) {
        String[] order = priority == LocationRequest.PRIORITY_HIGH_ACCURACY
                ? new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER}
                : new String[] {LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER};
        for (String provider : order) {
            if (available.contains(provider)) {
                return provider;
            }
        }
        return null;
    }
}
