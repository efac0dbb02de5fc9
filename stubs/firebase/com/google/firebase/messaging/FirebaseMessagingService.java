/*
 * Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (not served here): a plain
 * Service whose onMessageReceived the host, or a test, calls with a pushed RemoteMessage.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
