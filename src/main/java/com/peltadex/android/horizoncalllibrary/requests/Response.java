package com.peltadex.android.horizoncalllibrary.requests;

import java.util.Collections;
import java.util.List;

/**
 * A server reply: its result code and the data lines that followed it.
 */
public class Response {
    private final ResultCode resultCode;
    private final List<String> lines;

    public Response(ResultCode resultCode, List<String> lines) {
        this.resultCode = resultCode;
        this.lines = lines;
    }

    /** The reply of an exchange that failed before the server answered. */
    static Response error() {
        return new Response(ResultCode.Error, Collections.<String>emptyList());
    }

    public ResultCode getResultCode() {
        return resultCode;
    }

    public List<String> getLines() {
        return lines;
    }
}
