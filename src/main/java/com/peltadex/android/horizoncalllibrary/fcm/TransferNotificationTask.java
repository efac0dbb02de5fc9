/*
 * Carries one call transfer push to the service's transfer handler when run, so the push callback
 * need not wait for it. Any RuntimeException the handler throws is logged and stops here.
 */
package com.peltadex.android.horizoncalllibrary.fcm;

import com.google.firebase.messaging.RemoteMessage;
import com.peltadex.android.horizoncalllibrary.Session;

/**
 * Handles a call transfer push off the push callback thread.
 */
public class TransferNotificationTask implements Runnable {

    private final MyFcmListenerService service;
    private final RemoteMessage message;

    public TransferNotificationTask(MyFcmListenerService service, RemoteMessage message) {
        this.service = service;
        this.message = message;
    }

    @Override
    public void run() {
        try {
            service.handleTransferInvite(message);
        } catch (RuntimeException e) {
            // A failed transfer is only logged; nothing is retried or reported back.
            Session.logError("TransferNotificationTask", "Transfer push failed", e);
        }
    }
}
