/*
 * Stand-in for Google Maps Android API's VisibleRegion: the area a map view shows, as computed
 * by Projection. Only the bounds are kept; the map never tilts or turns here.
 */
package com.google.android.gms.maps.model;

public final class VisibleRegion {

    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLngBounds latLngBounds) {
        this.latLngBounds = latLngBounds;
    }
}
