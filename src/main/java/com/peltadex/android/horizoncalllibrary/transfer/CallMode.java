package com.peltadex.android.horizoncalllibrary.transfer;

/**
 * How an account was set up; Route keeps MustTopUpBeforeUsing as it is.
 */
public enum CallMode {
    Route
}
