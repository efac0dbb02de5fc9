package com.peltadex.android.horizoncalllibrary.requests;

import com.peltadex.android.horizoncalllibrary.model.NodeRequest;
import com.peltadex.android.horizoncalllibrary.net.TcpSocket;

import java.util.concurrent.Callable;

/**
 * Joins the conversation the NodeRequest names, at its node (server and port).
 */
public class TaskCallable implements Callable<ResultCode> {
    private final NodeRequest request;

    public TaskCallable(NodeRequest request) {
        this.request = request;
    }

    @Override
    public ResultCode call() {
        return Exchange.task(request, null, TcpSocket.readTimeout).getResultCode();
    }
}
