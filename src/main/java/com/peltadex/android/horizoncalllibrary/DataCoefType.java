package com.peltadex.android.horizoncalllibrary;

/**
 * Which data coefficient and minimum a charge uses: the live ones or the defaults.
 */
public enum DataCoefType {
    RealTime,
    Default
}
