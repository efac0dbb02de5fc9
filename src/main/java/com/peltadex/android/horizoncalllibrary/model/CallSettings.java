package com.peltadex.android.horizoncalllibrary.model;

import com.peltadex.android.horizoncalllibrary.PreferenceStore;
import com.peltadex.android.horizoncalllibrary.SettingKey;

/**
 * The audio settings a call or message is made with.
 */
public class CallSettings {

    private static CallSettings instance;

    public int quality;
    public boolean echoCancel;
    public int echoTailLength;
    public int echoDelayBufferSize;
    public int audioProfile;

    /**
     * The one shared instance, read again from PreferenceStore on every call.
     */
    public static synchronized CallSettings getInstance() {
        if (instance == null) {
            instance = new CallSettings();
        }
        instance.quality = PreferenceStore.getInt(SettingKey.CallQuality);
        instance.echoCancel = PreferenceStore.getBoolean(SettingKey.EchoCancel);
        instance.echoTailLength = PreferenceStore.getInt(SettingKey.EchoTailLength);
        instance.echoDelayBufferSize = PreferenceStore.getInt(SettingKey.EchoDelayBufferSize);
        instance.audioProfile = PreferenceStore.getInt(SettingKey.AudioProfile);
        return instance;
    }

    public static CallSettings getCurrent() {
        return getInstance();
    }

    /**
     * Fresh settings that ignore the stored ones.
     */
    public static CallSettings getDefault() {
        return new CallSettings();
    }
}
