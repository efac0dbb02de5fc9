/*
 * Builds a CallData by copying each argument into the inherited field of the same role; id stays 0
 * until a save or a read sets it. Session.getMessages rebuilds stored rows with it, giving fixed
 * values for parts the table does not hold.
 */
package com.peltadex.android.horizoncalllibrary.calls;

import com.peltadex.android.horizoncalllibrary.model.CallSettings;

/**
 * A message or call made from its parts, ready to be saved or placed.
 */
public class OutgoingCall extends CallData {

    /**
     * Direction, communicationType and status are all ints next to each other, so swapping two of
     * them still compiles; keep the argument order.
     */
    public OutgoingCall(String number, int direction, String content, int communicationType, String date, int status,
            boolean read, String mediaUrl, String attachmentPath, CallSettings settings, long duration,
            boolean encrypted, String encryptionKey, int retryCount) {
        this.number = number;
        this.direction = direction;
        this.content = content;
        this.communicationType = communicationType;
        this.date = date;
        this.status = status;
        this.read = read;
        this.mediaUrl = mediaUrl;
        this.attachmentPath = attachmentPath;
        this.settings = settings;
        this.duration = duration;
        this.encrypted = encrypted;
        this.encryptionKey = encryptionKey;
        this.retryCount = retryCount;
    }
}
