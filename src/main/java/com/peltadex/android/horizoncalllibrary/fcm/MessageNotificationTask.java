/*
 * Passes one message push to the service's message handler when run, so the push callback can hand
 * the work to another thread and return. A RuntimeException from the handler is logged and goes no
 * further.
 */
package com.peltadex.android.horizoncalllibrary.fcm;

import com.google.firebase.messaging.RemoteMessage;
import com.peltadex.android.horizoncalllibrary.Session;

/**
 * Handles a message push (or web client redirect) off the push callback thread.
 */
public class MessageNotificationTask implements Runnable {

    private final MyFcmListenerService service;
    private final RemoteMessage message;

    public MessageNotificationTask(MyFcmListenerService service, RemoteMessage message) {
        this.service = service;
        this.message = message;
    }

    @Override
    public void run() {
        try {
            service.handleMessage(message);
        } catch (RuntimeException e) {
            // Only runtime exceptions are caught here; an Error still propagates.
            Session.logError("MessageNotificationTask", "Message push failed", e);
        }
    }
}
