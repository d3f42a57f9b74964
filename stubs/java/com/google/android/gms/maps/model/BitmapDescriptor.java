/*
 * Stand-in for Google Maps Android API's BitmapDescriptor: the image of a marker, here the
 * drawable resource it comes from.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    private final int mResourceId;

    BitmapDescriptor(int resourceId) {
        mResourceId = resourceId;
    }

    public int getResourceId() {
        return mResourceId;
    }
}
