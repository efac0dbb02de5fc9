/*
 * Holds the fields of one saved message or call; subclasses set them, and Session.saveMessage
 * reads the getters into a messages row and writes the new row id back through setId.
 */
package com.peltadex.android.horizoncalllibrary.calls;

import com.peltadex.android.horizoncalllibrary.model.CallSettings;

/**
 * One message or call as it is saved in its conversation.
 */
public class CallData {

    protected long id;
    protected String number;
    protected int direction;
    protected String content;
    protected int communicationType;
    protected String date;
    protected int status;
    protected boolean read;
    protected String mediaUrl;
    protected String attachmentPath;
    protected CallSettings settings;
    protected long duration;
    protected boolean encrypted;
    protected String encryptionKey;
    protected int retryCount;

    /**
     * The database row id once saved, else 0.
     */
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * Matched as exact text against conversations.number, so two formats of one number end up in
     * separate conversations.
     */
    public String getNumber() {
        return number;
    }

    /**
     * 1 for outgoing, 2 for incoming.
     */
    public int getDirection() {
        return direction;
    }

    public String getContent() {
        return content;
    }

    /**
     * Stored in the messages table's type column.
     */
    public int getCommunicationType() {
        return communicationType;
    }

    /**
     * Kept as text; getMessages orders rows by id, not by this date.
     */
    public String getDate() {
        return date;
    }

    public int getStatus() {
        return status;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    /**
     * CallStartTask passes this to ClientRouting.reserve when it reserves the call.
     */
    public boolean isEncrypted() {
        return encrypted;
    }
}
