/*
 * Stand-in for Firebase Cloud Messaging's FirebaseMessagingService: a Service that, for each
 * start (the push intent FCM would deliver), makes a RemoteMessage from the intent's extras and
 * hands it to onMessageReceived.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Bundle extras = (intent != null) ? intent.getExtras() : null;
        // onMessageReceived runs here on the thread of onStartCommand, the main thread, whereas
        // Google's service calls it on a background thread.
        onMessageReceived(new RemoteMessage(extras != null ? extras : new Bundle()));
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
