package com.peltadex.android.horizoncalllibrary.notifications;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.peltadex.android.horizoncalllibrary.R;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.layout.MessagesActivity;

/**
 * Posts message notifications, one per conversation.
 */
public class NotificationHelper {

    static final String CHANNEL_ID = "messages";
    static final int NOTIFICATION_ID = 1;

    /**
     * Posts a notification for a new message in the conversation of that ext (a user's or a
     * group's); tapping it opens that conversation. A newer message replaces the notification.
     */
    public static void show(Context context, String senderUserExt, String preview, String messageId) {
        String number = "+" + senderUserExt;
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                context.getString(R.string.channel_messages), NotificationManager.IMPORTANCE_DEFAULT));

        Intent intent = new Intent(context, MessagesActivity.class);
        intent.putExtra("PhoneNumber", number);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // One request code per conversation, so each notification keeps its own number extra.
        PendingIntent contentIntent = PendingIntent.getActivity(context, number.hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Notification notification = new Notification.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.sym_action_chat)
                .setContentTitle(context.getString(R.string.message_from, Session.lookupContactName(number)))
                .setContentText(preview)
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .build();
        Session.logDebug("NotificationHelper", "Posting notification for message " + messageId + " from " + number);
        manager.notify(number, NOTIFICATION_ID, notification);
    }
}
