package com.peltadex.android.horizoncalllibrary;

/**
 * What a reservation is for.
 */
public enum RequestType {
    Message,
    Call
}
