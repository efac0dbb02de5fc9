package com.peltadex.android.horizoncalllibrary.fcm;

import com.google.firebase.messaging.RemoteMessage;
import com.peltadex.android.horizoncalllibrary.Session;

/**
 * Handles an incoming-call push on its own thread, so the push callback returns at once.
 */
public class CallNotificationThread extends Thread {

    private final MyFcmListenerService service;
    private final RemoteMessage message;

    public CallNotificationThread(MyFcmListenerService service, RemoteMessage message) {
        super("CallNotification");
        this.service = service;
        this.message = message;
    }

    @Override
    public void run() {
        try {
            service.handleIncomingCall(message);
        } catch (RuntimeException e) {
            // A push with missing or non-numeric fields ends here.
            Session.logError("CallNotificationThread", "Incoming call push failed", e);
        }
    }
}
