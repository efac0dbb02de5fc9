package com.peltadex.android.horizoncalllibrary.requests;

import com.google.firebase.iid.FirebaseInstanceId;
import com.peltadex.android.horizoncalllibrary.messaging.PushTokenType;

/**
 * Registers the caller's ext with the server; with PushNotificationToken it sends this install's
 * push token, which the server keeps for the ext.
 */
public class SendRequest {
    private final long sessionID;
    private final boolean persistent;
    private final boolean declineMessage;
    private final PushTokenType tokenType;

    public SendRequest(long sessionID, boolean persistent, boolean declineMessage, PushTokenType tokenType) {
        this.sessionID = sessionID;
        this.persistent = persistent;
        this.declineMessage = declineMessage;
        this.tokenType = tokenType;
    }

    public ResultCode execute() {
        String token = tokenType == PushTokenType.PushNotificationToken ? FirebaseInstanceId.getInstance().getToken() : "";
        return Exchange.register(sessionID, persistent, declineMessage, tokenType, token).getResultCode();
    }
}
