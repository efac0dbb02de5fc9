package com.peltadex.android.horizoncalllibrary.fcm;

/**
 * What a message notification shows: the preview text, and the group it belongs to when the
 * message went to a group.
 */
public interface NotificationPreview {

    String getPreview();

    void setPreview(String preview);

    void setGroup(boolean isGroup);

    String getGroupNumber();

    void setGroupNumber(String groupNumber);
}
