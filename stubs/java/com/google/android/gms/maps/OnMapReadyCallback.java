/*
 * Stand-in for Google Maps Android API's OnMapReadyCallback: told the GoogleMap once
 * SupportMapFragment has one.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
