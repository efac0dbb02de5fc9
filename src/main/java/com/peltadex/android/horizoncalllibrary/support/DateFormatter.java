package com.peltadex.android.horizoncalllibrary.support;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Date text as stored with messages, and longs read from raw bytes.
 */
public final class DateFormatter {

    private DateFormatter() {
    }

    /**
     * "yyyy-MM-dd HH:mm:ss" in the calendar's own time zone.
     */
    public static String format(Calendar calendar) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(calendar.getTimeZone());
        return format.format(calendar.getTime());
    }

    /**
     * Reads the first 8 bytes as a big-endian long.
     */
    public static Long toLong(byte[] bytes) {
        long value = 0;
        for (int i = 0; i < 8; i++) {
            value = (value << 8) | (bytes[i] & 0xFF);
        }
        return value;
    }
}
