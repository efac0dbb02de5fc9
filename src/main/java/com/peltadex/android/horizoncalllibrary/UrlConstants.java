package com.peltadex.android.horizoncalllibrary;

/**
 * Base address of the web services. It names no real host.
 */
public final class UrlConstants {
    public static final String baseUrl = "https://localhost/";
}
