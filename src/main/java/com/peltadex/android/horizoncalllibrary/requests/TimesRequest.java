package com.peltadex.android.horizoncalllibrary.requests;

import java.util.List;

/**
 * Asks the server for one time per id; kind 0 asks for each ext's last registration time
 * (milliseconds since 1970, 0 when it never registered).
 */
public class TimesRequest {
    private final int kind;
    private final Long[] ids;
    private long[] values;

    public TimesRequest(int kind, Long[] ids) {
        this.kind = kind;
        this.ids = ids;
    }

    /** OK only when the reply holds a number for every id. */
    public ResultCode execute() {
        Response reply = Exchange.times(kind, ids);
        if (reply.getResultCode() != ResultCode.OK) {
            return reply.getResultCode();
        }
        List<String> lines = reply.getLines();
        if (lines.size() != ids.length) {
            return ResultCode.Error;
        }
        long[] parsed = new long[ids.length];
        try {
            for (int i = 0; i < parsed.length; i++) {
                parsed[i] = Long.parseLong(lines.get(i).trim());
            }
        } catch (NumberFormatException e) {
            return ResultCode.Error;
        }
        values = parsed;
        return ResultCode.OK;
    }

    /** The times of the last successful execute, in the order of the ids; null before. */
    public long[] getValues() {
        return values;
    }
}
