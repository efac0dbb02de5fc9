package com.peltadex.android.horizoncalllibrary.requests;

/**
 * Outcome of a request, sent by the VoIP server as the value that starts its reply. The server
 * replacement (stubs/server/VoipServer.java) keeps its copy of these values.
 */
public enum ResultCode {
    OK(0),
    Error(1),
    Busy(2),
    Cancel(3),
    NoAnswer(4),
    NotAvailable(5),
    ReserveBusy(6),
    Reserved(7),
    NoCredit(11),
    InsufficientCreditExpired(24),
    DailyLimitExceeded(25);

    private final int value;

    ResultCode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * The code with that value, or null when none has it.
     */
    public static ResultCode fromValue(int value) {
        for (ResultCode code : values()) {
            if (code.value == value) {
                return code;
            }
        }
        return null;
    }
}
