/*
 * Stand-in for Firebase Analytics' FirebaseAnalytics: sends nothing anywhere, but records the
 * events and the current screen it is given while collection is enabled (as it is until turned
 * off), so that tests can read them back. One instance per application.
 */
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FirebaseAnalytics {

    public static class Event {
        public static final String SEARCH = "search";
        public static final String SELECT_CONTENT = "select_content";
    }

    public static class Param {
        public static final String SEARCH_TERM = "search_term";
        public static final String TRAVEL_CLASS = "travel_class";
        public static final String CONTENT_TYPE = "content_type";
        public static final String ITEM_ID = "item_id";
    }

    private static FirebaseAnalytics sInstance;

    private final Context mApplicationContext;
    private final ArrayList<Pair<String, Bundle>> mEvents = new ArrayList<Pair<String, Bundle>>();
    private boolean mCollectionEnabled = true;
    private String mCurrentScreen;

    private FirebaseAnalytics(Context applicationContext) {
        mApplicationContext = applicationContext;
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        Context applicationContext = context.getApplicationContext();
        // Another application context replaces the instance and its records, whereas Google's
        // getInstance returns one singleton.
        if (sInstance == null || sInstance.mApplicationContext != applicationContext) {
            sInstance = new FirebaseAnalytics(applicationContext);
        }
        return sInstance;
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        mCollectionEnabled = enabled;
    }

    public void setCurrentScreen(Activity activity, String screenName, String screenClassOverride) {
        if (mCollectionEnabled) {
            mCurrentScreen = screenName;
        }
    }

    /**
     * Records any name, whereas Google's logEvent wants 1 to 40 letters, digits or underscores,
     * starting with a letter.
     */
    public void logEvent(String name, Bundle params) {
        if (mCollectionEnabled) {
            mEvents.add(new Pair<String, Bundle>(name, new Bundle(params)));
        }
    }

    /** Events recorded so far, in order, as (name, params); read by tests. */
    public List<Pair<String, Bundle>> getLoggedEvents() {
        return Collections.unmodifiableList(new ArrayList<Pair<String, Bundle>>(mEvents));
    }

    /** The last screen name recorded, or null; read by tests. */
    public String getCurrentScreen() {
        return mCurrentScreen;
    }
}
