package com.peltadex.android.horizoncalllibrary.requests;

import com.peltadex.android.horizoncalllibrary.messaging.Message;
import com.peltadex.android.horizoncalllibrary.model.NodeRequest;

import java.util.concurrent.Callable;

/**
 * Joins the conversation the NodeRequest names at its node and leaves the message there, waiting
 * up to timeout milliseconds for the reply.
 */
public class TimedTaskCallable implements Callable<ResultCode> {
    private final NodeRequest request;
    private final Message message;
    private final long timeout;

    public TimedTaskCallable(NodeRequest request, Message message, long timeout) {
        this.request = request;
        this.message = message;
        this.timeout = timeout;
    }

    @Override
    public ResultCode call() {
        return Exchange.task(request, message, timeout).getResultCode();
    }
}
