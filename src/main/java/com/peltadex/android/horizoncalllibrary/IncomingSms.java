package com.peltadex.android.horizoncalllibrary;

/**
 * One received SMS: the sender's address and the joined body, as the receiver read them.
 */
public class IncomingSms {

    private final String address;
    private final String message;

    public IncomingSms(SMSReceiver receiver, String address, String message) {
        this.address = address;
        this.message = message;
    }

    public String getAddress() {
        return address;
    }

    public String getMessage() {
        return message;
    }
}
