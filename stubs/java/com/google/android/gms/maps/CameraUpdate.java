/*
 * Stand-in for Google Maps Android API's CameraUpdate: a camera move made by CameraUpdateFactory,
 * applied by GoogleMap.moveCamera or animateCamera.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

    /** The whole new position, or null when only target and zoom change. */
    private final CameraPosition mPosition;
    private final LatLng mTarget;
    private final float mZoom;

    CameraUpdate(CameraPosition position) {
        mPosition = position;
        mTarget = null;
        mZoom = 0;
    }

    CameraUpdate(LatLng target, float zoom) {
        mPosition = null;
        mTarget = target;
        mZoom = zoom;
    }

    /** The camera after this update, starting from current. Tilt and bearing stay as they are unless the update sets them. */
    CameraPosition applyTo(CameraPosition current) {
        if (mPosition != null) {
            return mPosition;
        }
        return new CameraPosition(mTarget, mZoom, current.tilt, current.bearing);
    }
}
