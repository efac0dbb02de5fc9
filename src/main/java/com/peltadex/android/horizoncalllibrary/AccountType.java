package com.peltadex.android.horizoncalllibrary;

/**
 * The account mode sent in the settings list.
 */
public enum AccountType {
    Default;

    /**
     * Matches the name, ignoring case; anything else is Default.
     */
    public static AccountType fromString(String value) {
        for (AccountType type : values()) {
            if (type.name().equalsIgnoreCase(value)) {
                return type;
            }
        }
        return Default;
    }
}
