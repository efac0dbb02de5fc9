package com.peltadex.android.horizoncalllibrary.background;

import android.content.Context;
import android.os.AsyncTask;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.calls.CallData;
import com.peltadex.android.horizoncalllibrary.layout.MessagesActivity;
import com.peltadex.android.horizoncalllibrary.net.ClientRouting;
import com.peltadex.android.horizoncalllibrary.requests.ResultCode;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * Reserves a call to the CallData's number in the background and records it in its
 * conversation. Its caller is the progress media of an incoming call, so it leaves the
 * session's call state (Session.inCall, Session.callConnecting) alone.
 */
public class CallStartTask extends AsyncTask<Void, Void, ResultCode> {

    private static final String logTag = CallStartTask.class.getName();

    private final CallData callData;
    private final long id;
    private final boolean isActive;

    /**
     * @param context   the screen that starts the call (may be null); not kept
     * @param contactId the contact called, if known; not read here
     * @param callData  the call to reserve and record
     * @param id        the row id of callData when it is already saved (then it is not saved again)
     * @param isActive  whether the call's conversation is on screen (it is then refreshed)
     * @param retries   retries done so far by the caller; not read here
     */
    public CallStartTask(Context context, long contactId, CallData callData, long id, boolean isActive, int retries) {
        this.callData = callData;
        this.id = id;
        this.isActive = isActive;
    }

    @Override
    protected ResultCode doInBackground(Void... params) {
        ResultCode result = ClientRouting.reserve(callData.getNumber(), callData.isEncrypted(),
                new LinkedBlockingQueue<Integer>(), false, "-1", false, false, callData.getContent());
        Session.logDebug(logTag, "Call to " + callData.getNumber() + " started with " + result);
        if (id <= 0) {
            Session.saveMessage(callData, true);
        }
        return result;
    }

    @Override
    protected void onPostExecute(ResultCode result) {
        if (isActive) {
            MessagesActivity.refreshMessages();
        }
    }
}
