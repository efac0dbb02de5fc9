package com.peltadex.android.horizoncalllibrary;

/**
 * The SIM linking state sent in the settings list, stored as its value.
 */
public enum SimLinkingState {
    None(0),
    Pending(1),
    Linked(2);

    private final int value;

    SimLinkingState(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Takes the numeric value or the name; anything else is None.
     */
    public static SimLinkingState fromString(String text) {
        for (SimLinkingState state : values()) {
            if (String.valueOf(state.value).equals(text) || state.name().equalsIgnoreCase(text)) {
                return state;
            }
        }
        return None;
    }
}
