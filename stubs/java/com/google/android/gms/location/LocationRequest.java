/*
 * Stand-in for Google Play services' LocationRequest: how exactly and how often fixes are wanted
 * (the interval), and how often at most they may come (the fastest interval, which is the
 * interval until set), set in chained calls.
 */
package com.google.android.gms.location;

public final class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;

    /**
     * Play services defaults to PRIORITY_BALANCED_POWER_ACCURACY instead.
     */
    private int mPriority = PRIORITY_HIGH_ACCURACY;
    /** An hour until set. */
    private long mInterval = 3600000;
    /** -1 until set: then the interval is also the fastest interval. */
    private long mFastestInterval = -1;

    private LocationRequest() {
    }

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setPriority(int priority) {
        mPriority = priority;
        return this;
    }

    public LocationRequest setInterval(long millis) {
        mInterval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        mFastestInterval = millis;
        return this;
    }

    public int getPriority() {
        return mPriority;
    }

    public long getFastestInterval() {
        return mFastestInterval < 0 ? mInterval : mFastestInterval;
    }
}
