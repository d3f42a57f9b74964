/*
 * Stand-in for Google Maps Android API's UiSettings: which gestures a GoogleMap allows.
 */
package com.google.android.gms.maps;

public final class UiSettings {

    private boolean mTiltGesturesEnabled = true;
    private boolean mRotateGesturesEnabled = true;

    UiSettings() {
    }

    /**
     * Only stored here; Google Maps also changes the map's gestures.
     */
    public void setTiltGesturesEnabled(boolean enabled) {
        mTiltGesturesEnabled = enabled;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        mRotateGesturesEnabled = enabled;
    }

    public boolean isTiltGesturesEnabled() {
        return mTiltGesturesEnabled;
    }

    public boolean isRotateGesturesEnabled() {
        return mRotateGesturesEnabled;
    }
}
