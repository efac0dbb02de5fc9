package com.peltadex.android.horizoncalllibrary.requests;

import com.peltadex.android.horizoncalllibrary.RequestType;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.net.TcpSocket;

import java.io.ByteArrayOutputStream;
import java.net.SocketTimeoutException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Reserves a call or message route to the callee named by the session ID. A message reservation
 * is one exchange. A call reservation keeps its connection: after an OK reply a reader thread
 * waits for the line naming the ReserveResult and puts it on the response queue; the reservation
 * holds on the server until close(). Network failures put ResultCode.Error's value on the fault
 * queue.
 */
public class ReserveRequest {
    private static final String logTag = ReserveRequest.class.getName();
    /** How often, in milliseconds, the reader looks whether it was stopped. */
    private static final int POLL_MS = 100;

    private final long sessionID;
    private final boolean encrypt;
    private final BlockingQueue<Integer> fault;
    private final boolean persistModified;
    private final String guidFolderPath;
    private final RequestType type;
    private final boolean silent;
    private final String message;
    private final BlockingQueue<ReserveResult> responseQueue = new LinkedBlockingQueue<ReserveResult>();
    private volatile boolean stopped;
    private TcpSocket socket;
    private Thread reader;

    public ReserveRequest(long sessionID, boolean encrypt, BlockingQueue<Integer> fault, boolean persistModified,
            String guidFolderPath, RequestType type, boolean silent, String message) {
        this.sessionID = sessionID;
        this.encrypt = encrypt;
        this.fault = fault;
        this.persistModified = persistModified;
        this.guidFolderPath = guidFolderPath;
        this.type = type;
        this.silent = silent;
        this.message = message;
    }

    public ResultCode execute() {
        try {
            socket = Exchange.openServer();
            ResultCode code = Exchange.reserve(socket, sessionID, type, encrypt, persistModified, guidFolderPath,
                    silent, message).getResultCode();
            if (code == ResultCode.OK && type == RequestType.Call) {
                startReader(socket);
            } else {
                // nothing more comes on this connection
                socket.close();
                socket = null;
            }
            return code;
        } catch (Exception e) {
            Session.logError(logTag, "Reserve " + sessionID, e);
            fault.offer(ResultCode.Error.getValue());
            if (socket != null) {
                socket.close();
                socket = null;
            }
            return ResultCode.Error;
        }
    }

    private void startReader(final TcpSocket connection) {
        reader = new Thread(new Runnable() {
            @Override
            public void run() {
                ByteArrayOutputStream partial = new ByteArrayOutputStream();
                while (!stopped) {
                    try {
                        String name = Exchange.readLine(connection, POLL_MS, partial);
                        // a connection that ends without an answer counts as cancelled
                        responseQueue.offer(name == null ? ReserveResult.Cancelled : ReserveResult.valueOf(name.trim()));
                        return;
                    } catch (SocketTimeoutException e) {
                        // no answer yet: look at stopped again
                    } catch (Exception e) {
                        Session.logError(logTag, "Reserve answer " + sessionID, e);
                        fault.offer(ResultCode.Error.getValue());
                        return;
                    }
                }
            }
        }, "ReserveRequest-" + sessionID);
        reader.setDaemon(true);
        reader.start();
    }

    public BlockingQueue<ReserveResult> getResponseQueue() {
        return responseQueue;
    }

    /** Stops waiting for the answer; returns once the reader has ended. */
    public void stop() {
        stopped = true;
        Thread running = reader;
        if (running != null && running != Thread.currentThread()) {
            try {
                running.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** 1 while the reader still waits for the answer, else 0. */
    public int getActiveCount() {
        return reader != null && reader.isAlive() ? 1 : 0;
    }

    /** Ends the reservation on the server (an empty line, acknowledged) and closes the connection. */
    public void close() {
        if (socket == null) {
            return;
        }
        try {
            socket.sendBytes(new byte[] { '\n' });
            Exchange.readReply(socket, TcpSocket.connectTimeout);
        } catch (Exception e) {
            // the server may have closed its side already
        }
        socket.close();
        socket = null;
    }
}
