/*
 * Holds a recipient, its parts and an encrypted flag. getContent joins the text of the Text-typed
 * parts, and the getters expose the fields as stored.
 */
package com.peltadex.android.horizoncalllibrary.messaging;

import com.peltadex.android.horizoncalllibrary.model.CommunicationType;

import java.io.UnsupportedEncodingException;
import java.util.List;

/**
 * A message to a number, made of parts.
 */
public class Message {
    private final String to;
    private final List<MessagePart> parts;
    private final boolean encrypted;

    public Message(String to, List<MessagePart> parts, boolean encrypted) {
        this.to = to;
        this.parts = parts;
        this.encrypted = encrypted;
    }

    /**
     * The UTF-8 text of the Text parts, in order; null when there is none.
     */
    public String getContent() {
        // Stays null until a Text part with data appears, so a message with no such part returns
        // null rather than "".
        StringBuilder content = null;
        for (MessagePart part : parts) {
            // Other types and Text parts with null data are skipped; for example Text "hi", Sms,
            // Text "!" gives "hi!".
            if (part.getType() == CommunicationType.Text.getValue() && part.getData() != null) {
                if (content == null) content = new StringBuilder();
                try {
                    content.append(new String(part.getData(), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    // Java guarantees UTF-8 support, so this throw is not expected to happen.
                    throw new IllegalStateException(e);
                }
            }
        }
        return content == null ? null : content.toString();
    }

    public String getTo() {
        return to;
    }

    public List<MessagePart> getParts() {
        return parts;
    }

    public boolean isEncrypted() {
        return encrypted;
    }
}
