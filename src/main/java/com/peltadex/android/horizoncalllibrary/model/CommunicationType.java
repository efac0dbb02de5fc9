package com.peltadex.android.horizoncalllibrary.model;

/**
 * The kind of a message or call, stored and sent as its value.
 */
public enum CommunicationType {
    Text(1),
    Sms(2),
    ProgressMedia(3),
    Encrypted(4),
    Call(5);

    private final int value;

    CommunicationType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * The type with that value, or null.
     */
    public static CommunicationType fromValue(int value) {
        for (CommunicationType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return null;
    }
}
