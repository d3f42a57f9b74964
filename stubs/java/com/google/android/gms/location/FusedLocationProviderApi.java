/*
 * Stand-in for Google Play services' FusedLocationProviderApi: passes on the fixes of Android's
 * own LocationManager (GPS and network for PRIORITY_HIGH_ACCURACY, network otherwise), no faster
 * than the request's fastest interval, on the main thread, while the client is connected. A new
 * request for the same listener replaces its old one; after the client disconnects the listener
 * gets nothing more and is unregistered at the next fix.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;

/**
 * A class here; Play services declares FusedLocationProviderApi as an interface whose
 * requestLocationUpdates returns a PendingResult.
 */
public class FusedLocationProviderApi {

    /** The LocationManager listener relaying to each Play services listener. */
    private final HashMap<LocationListener, android.location.LocationListener> mRelays =
            new HashMap<LocationListener, android.location.LocationListener>();

    FusedLocationProviderApi() {
    }

    public void requestLocationUpdates(final GoogleApiClient client, LocationRequest request,
                                       final LocationListener listener) {
        final LocationManager locationManager =
                (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        android.location.LocationListener old = mRelays.remove(listener);
        if (old != null) {
            locationManager.removeUpdates(old);
        }

        android.location.LocationListener relay = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                if (!client.isConnected()) {
                    locationManager.removeUpdates(this);
                    if (mRelays.get(listener) == this) {
                        mRelays.remove(listener);
                    }
                    return;
                }
                listener.onLocationChanged(location);
            }
        };
        mRelays.put(listener, relay);

        String[] providers;
        if (request.getPriority() == LocationRequest.PRIORITY_HIGH_ACCURACY) {
            providers = new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
        } else {
            providers = new String[]{LocationManager.NETWORK_PROVIDER};
        }
        for (String provider : providers) {
            // A device may lack a provider; asking one it lacks would throw.
            if (locationManager.getAllProviders().contains(provider)) {
                // Only the fastest interval is used as the minimum time, so the request's own
                // interval has no effect here, unlike Play services, which aims at it.
                locationManager.requestLocationUpdates(provider, request.getFastestInterval(), 0,
                        relay, Looper.getMainLooper());
            }
        }
    }
}
