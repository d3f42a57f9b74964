/*
 * Stand-in for Google Maps Android API's SupportMapFragment: a support-library Fragment whose
 * view is a plain View, with a GoogleMap over that view. getMapAsync hands the map to the
 * callback on the main thread once the view exists.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class SupportMapFragment extends Fragment {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /** Callbacks waiting for the view, and so the map, to be made. */
    private final ArrayList<OnMapReadyCallback> mPendingCallbacks = new ArrayList<OnMapReadyCallback>();
    private GoogleMap mMap;

    public SupportMapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = new View(inflater.getContext());
        mMap = new GoogleMap(view);
        for (OnMapReadyCallback callback : mPendingCallbacks) {
            postMapReady(callback);
        }
        mPendingCallbacks.clear();
        return view;
    }

    /**
     * Accepts calls from any thread, whereas Google's getMapAsync must be called from the main
     * thread.
     */
    public void getMapAsync(OnMapReadyCallback callback) {
        if (mMap != null) {
            postMapReady(callback);
        } else {
            mPendingCallbacks.add(callback);
        }
    }

    private void postMapReady(final OnMapReadyCallback callback) {
        final GoogleMap map = mMap;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }
}
