/*
 * Stand-in for Google Maps Android API's LatLng: an immutable point, latitude then longitude in
 * degrees, read through its public fields.
 */
package com.google.android.gms.maps.model;

public final class LatLng {

    public final double latitude;
    public final double longitude;

    /**
     * Keeps both values as given, whereas Google's LatLng clamps latitude to -90..90 and wraps
     * longitude into -180 inclusive to 180 exclusive.
     */
    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
