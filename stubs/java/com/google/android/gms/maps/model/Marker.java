/*
 * Stand-in for Google Maps Android API's Marker: a marker on a GoogleMap, made by
 * GoogleMap.addMarker. remove() takes it off the map it was added to.
 */
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {

    private final LatLng mPosition;
    private final String mTitle;
    private final BitmapDescriptor mIcon;
    /** The markers of the map this one was added to. */
    private final List<Marker> mMapMarkers;

    public Marker(MarkerOptions options, List<Marker> mapMarkers) {
        mPosition = options.getPosition();
        mTitle = options.getTitle();
        mIcon = options.getIcon();
        mMapMarkers = mapMarkers;
    }

    public void remove() {
        mMapMarkers.remove(this);
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public String getTitle() {
        return mTitle;
    }

    public BitmapDescriptor getIcon() {
        return mIcon;
    }
}
