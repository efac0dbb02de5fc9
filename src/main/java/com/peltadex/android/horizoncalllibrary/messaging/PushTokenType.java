package com.peltadex.android.horizoncalllibrary.messaging;

/**
 * What a registration sends to reach the device: its push notification token, or none (the
 * server then cannot ring the device).
 */
public enum PushTokenType {
    PushNotificationToken,
    None
}
