package com.peltadex.android.horizoncalllibrary;

/**
 * Turns on the extra console output of the network classes.
 */
public final class DebugFlags {
    public static boolean enabled = false;
}
