/*
 * Shows and withdraws a single high-importance, call-category notification for a conference
 * invite, using the context the Session holds. notifyConference makes sure the channel exists and
 * then posts under a fixed id, so a later invite replaces the earlier one instead of stacking.
 * clear cancels that same id.
 */
package com.peltadex.android.horizoncalllibrary.support;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import com.peltadex.android.horizoncalllibrary.R;
import com.peltadex.android.horizoncalllibrary.Session;

/**
 * The one notification for a pending conference invite.
 */
public class ConferenceNotifier {

    static final String CHANNEL_ID = "calls";
    /**
     * notifyConference and clear both use this id, so clear removes whichever invite is showing.
     */
    static final int NOTIFICATION_ID = 2;

    /**
     * Posts (or replaces) the conference invite notification for that conference number.
     */
    public static void notifyConference(String conferenceNumber) {
        Context context = Session.getContext();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Creating a channel that already exists leaves it in place, so this can run before every
        // post and the channel is always there before notify. The channel and this Builder
        // constructor need Android 8.0 or later.
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                context.getString(R.string.channel_calls), NotificationManager.IMPORTANCE_HIGH));
        Notification notification = new Notification.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.sym_call_incoming)
                .setContentTitle(context.getString(R.string.conference_invite, conferenceNumber))
                .setCategory(Notification.CATEGORY_CALL)
                .setAutoCancel(true)
                .build();
        manager.notify(NOTIFICATION_ID, notification);
    }

    /**
     * Removes the conference invite notification, if one is showing.
     */
    public static void clear() {
        Context context = Session.getContext();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(NOTIFICATION_ID);
    }
}
