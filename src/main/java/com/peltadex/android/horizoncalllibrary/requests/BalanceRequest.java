package com.peltadex.android.horizoncalllibrary.requests;

/**
 * Asks the server for the credit of the caller's account; the first data line holds the balance
 * in hundredths or a negative credit code (-11, -24, -25).
 */
public class BalanceRequest {
    private final long sessionID;
    private final String guid;
    private Response response = Response.error();

    public BalanceRequest(long sessionID, String guid) {
        this.sessionID = sessionID;
        this.guid = guid;
    }

    public ResultCode execute() {
        response = Exchange.balance(sessionID, guid);
        return response.getResultCode();
    }

    /** The last reply; before execute, an Error reply without lines. */
    public Response getResponse() {
        return response;
    }
}
