package com.peltadex.android.horizoncalllibrary.requests;

import java.util.List;

/**
 * The reply to a message request; its data line counts the messages the server holds for the
 * recipient.
 */
public class MessageResponse extends Response {
    public MessageResponse(ResultCode resultCode, List<String> lines) {
        super(resultCode, lines);
    }
}
