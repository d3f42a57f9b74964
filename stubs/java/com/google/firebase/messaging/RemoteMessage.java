/*
 * Stand-in for Firebase Cloud Messaging's RemoteMessage: a push as the app reads it, made from
 * the Bundle it arrives in (a service intent's extras, or one a test fills). String entries are
 * the data, except keys of the FCM protocol ("google.*", "gcm.*", "from", "collapse_key",
 * "message_type"); "gcm.n.title" and "gcm.n.body" make the notification.
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {

    public static class Notification {

        private final String mTitle;
        private final String mBody;

        Notification(String title, String body) {
            mTitle = title;
            mBody = body;
        }

        public String getTitle() {
            return mTitle;
        }

        public String getBody() {
            return mBody;
        }
    }

    private final HashMap<String, String> mData = new HashMap<String, String>();
    private final Notification mNotification;

    public RemoteMessage(Bundle bundle) {
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (!(value instanceof String) || key.startsWith("google.") || key.startsWith("gcm.")
                    || key.equals("from") || key.equals("collapse_key") || key.equals("message_type")) {
                continue;
            }
            mData.put(key, (String) value);
        }
        String title = bundle.getString("gcm.n.title");
        String body = bundle.getString("gcm.n.body");
        mNotification = (title != null || body != null) ? new Notification(title, body) : null;
    }

    /** Never null; empty when the push has no data. */
    public Map<String, String> getData() {
        return mData;
    }

    /** Null when the push has no notification part. */
    public Notification getNotification() {
        return mNotification;
    }
}
