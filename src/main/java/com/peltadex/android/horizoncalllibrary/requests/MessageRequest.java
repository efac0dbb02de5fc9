package com.peltadex.android.horizoncalllibrary.requests;

import com.peltadex.android.horizoncalllibrary.messaging.Message;

/**
 * Sends a message to the recipient named by the session ID. timeout is the wait for the reply in
 * milliseconds; an exchange that ends in Error is tried once more after retryDelay milliseconds.
 */
public class MessageRequest {
    private final long sessionID;
    private final Message message;
    private final int retryDelay;
    private final long timeout;
    private MessageResponse response;

    public MessageRequest(long sessionID, Message message, int retryDelay, long timeout) {
        this.sessionID = sessionID;
        this.message = message;
        this.retryDelay = retryDelay;
        this.timeout = timeout;
    }

    public ResultCode execute() {
        Response reply = Exchange.message(sessionID, message, timeout);
        if (reply.getResultCode() == ResultCode.Error) {
            try {
                Thread.sleep(Math.max(0, retryDelay));
                reply = Exchange.message(sessionID, message, timeout);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        response = new MessageResponse(reply.getResultCode(), reply.getLines());
        return response.getResultCode();
    }

    public MessageResponse getResponse() {
        return response;
    }
}
