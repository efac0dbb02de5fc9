/*
 * Handles Firebase instance ID token refreshes: the new token is registered through
 * VoipRegistrationTask and MainActivity is told of it. Only after that do the push flags and the
 * token get saved in PreferenceStore.
 */
package com.peltadex.android.horizoncalllibrary.fcm;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.peltadex.android.horizoncalllibrary.PreferenceStore;
import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.StringUtils;
import com.peltadex.android.horizoncalllibrary.layout.MainActivity;
import com.peltadex.android.horizoncalllibrary.tasks.VoipRegistrationTask;
import com.peltadex.android.horizoncalllibrary.messaging.PushTokenType;

public class MyInstanceIDListenerService extends FirebaseInstanceIdService {

    /**
     * Called when the InstanceID token is updated, including when it is
     * initially generated.
     */
    @Override
    public void onTokenRefresh() {
        try {
            String token = FirebaseInstanceId.getInstance().getToken();
            Log.d("MyInstanceIDLS", "Refreshed token");

            sendRegistrationToServer(token);

            // These writes come after registration, so an exception there skips them and the catch
            // runs instead.
            PreferenceStore.setBoolean(SettingKey.UsingPushNotifications, true);
            PreferenceStore.setBoolean(SettingKey.PushNotificationTokenSent, true);
            PreferenceStore.setString(SettingKey.PushNotificationToken, token);

        } catch (Exception ex) {
            Session.logError("MyInstanceIDLS", "Failed to complete token refresh", ex);
            // Without a stored token, push notifications are marked as not in use.
            if (StringUtils.isEmpty(PreferenceStore.getString(SettingKey.PushNotificationToken))) {
                PreferenceStore.setBoolean(SettingKey.UsingPushNotifications, false);
                PreferenceStore.setBoolean(SettingKey.PushNotificationTokenSent, false);
            }
        }
    }

    /**
     * Registers the push notification token with the VoIP server.
     *
     * @param token The new token.
     */
    private void sendRegistrationToServer(String token) {
        Session.logDebug("MyInstanceIDLS", "Sending token to server.");
        // RegisterRefreshCompleted is reset to false before the register call for the new token,
        // and MainActivity is notified after it.
        PreferenceStore.setBoolean(SettingKey.RegisterRefreshCompleted, false);
        VoipRegistrationTask
                .register(PushTokenType.PushNotificationToken);

        MainActivity.onPushTokenRefreshed();
    }
}
