package com.peltadex.android.horizoncalllibrary.requests;

/**
 * How the far side answered a call reservation: the server sends the name as the line that
 * follows its reply.
 */
public enum ReserveResult {
    Reserved,
    Cancelled,
    NoAnswer,
    NotAvailable,
    Busy
}
