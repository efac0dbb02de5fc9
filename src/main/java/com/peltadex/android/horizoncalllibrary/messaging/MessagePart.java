package com.peltadex.android.horizoncalllibrary.messaging;

/**
 * One part of a message: its CommunicationType value and its bytes.
 */
public class MessagePart {
    private final int type;
    private final byte[] data;

    public MessagePart(int type, byte[] data) {
        this.type = type;
        this.data = data;
    }

    public int getType() {
        return type;
    }

    public byte[] getData() {
        return data;
    }
}
