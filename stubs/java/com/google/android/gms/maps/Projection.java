/*
 * Stand-in for Google Maps Android API's Projection: the area a map view shows, computed from the
 * camera (target and zoom) and the view's size in web-mercator tiles of 256 dp, as Google Maps
 * draws them. Tilt and bearing are taken as 0.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {

    private final CameraPosition mCamera;
    private final int mWidth;
    private final int mHeight;
    private final float mDensity;

    Projection(CameraPosition camera, int width, int height, float density) {
        mCamera = camera;
        mWidth = width;
        mHeight = height;
        mDensity = density;
    }

    public VisibleRegion getVisibleRegion() {
        // Width of the whole world in pixels at this zoom.
        double world = 256 * mDensity * Math.pow(2, mCamera.zoom);
        double centerX = (mCamera.target.longitude + 180) / 360 * world;
        double sinLat = Math.sin(Math.toRadians(mCamera.target.latitude));
        double centerY = (0.5 - Math.log((1 + sinLat) / (1 - sinLat)) / (4 * Math.PI)) * world;

        LatLng southwest = toLatLng(centerX - mWidth / 2.0, centerY + mHeight / 2.0, world);
        LatLng northeast = toLatLng(centerX + mWidth / 2.0, centerY - mHeight / 2.0, world);
        return new VisibleRegion(new LatLngBounds(southwest, northeast));
    }

    private static LatLng toLatLng(double x, double y, double world) {
        double longitude = x / world * 360 - 180;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / world))));
        return new LatLng(latitude, longitude);
    }
}
