package com.peltadex.android.horizoncalllibrary.layout;

import com.peltadex.android.horizoncalllibrary.PreferenceStore;
import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.StringUtils;

/**
 * Links the web client: only the part that push messages reach is here.
 */
public class ScanQrCodeActvity {

    /**
     * Stores the two queue ids as given; a null id clears its setting.
     */
    public static void setWebClientQueues(String appToWebQueueId, String webToAppQueueId) {
        PreferenceStore.setString(SettingKey.WebClientAppToWebQueueId, appToWebQueueId);
        PreferenceStore.setString(SettingKey.WebClientWebToAppQueueId, webToAppQueueId);
    }

    /**
     * Marks the accounts linked when both queue ids are stored.
     */
    public static void connectWebClient() {
        PreferenceStore.setBoolean(SettingKey.AccountsLinked,
                StringUtils.isNotEmpty(PreferenceStore.getString(SettingKey.WebClientAppToWebQueueId))
                        && StringUtils.isNotEmpty(PreferenceStore.getString(SettingKey.WebClientWebToAppQueueId)));
    }
}
