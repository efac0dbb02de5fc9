/*
 * Stand-in for Firebase Cloud Messaging's RemoteMessage (not served here): one push with its
 * data map. a() is the sender the push came from; c() is the body text of its notification.
 */
package com.google.firebase.messaging;

import java.util.Map;

public class RemoteMessage {

    private final String from;
    private final Map<String, String> data;
    private final String body;

    public RemoteMessage(String from, Map<String, String> data, String body) {
        this.from = from;
        this.data = data;
        this.body = body;
    }

    public Map<String, String> getData() {
        return data;
    }

    public String a() {
        return from;
    }

    public String c() {
        return body;
    }
}
