/*
 * Mutable holder for a message notification's preview text, group flag and group number, filled in
 * by the message handler and handed to the registration task; equality, hash and string form cover
 * all three fields.
 */
package com.peltadex.android.horizoncalllibrary.fcm;

import com.peltadex.android.horizoncalllibrary.StringUtils;

public class NotificationPreviewImpl implements NotificationPreview {
    private String preview;
    private boolean group;
    private String groupNumber;

    @Override
    public String getPreview() {
        return preview;
    }

    @Override
    public void setPreview(String preview) {
        // A preview that StringUtils.isEmpty reports as empty is stored as "", so notification
        // text is never that value.
        this.preview = (StringUtils.isEmpty(preview)) ? "" : preview;
    }

    @Override
    public void setGroup(boolean isGroup) {
        this.group = isGroup;
    }

    @Override
    public String getGroupNumber() {
        return groupNumber;
    }

    @Override
    public void setGroupNumber(String groupNumber) {
        this.groupNumber = groupNumber;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Requires the exact same class, so a subclass instance never equals this one.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        NotificationPreviewImpl that = (NotificationPreviewImpl) o;

        if (group != that.group) {
            return false;
        }
        if (preview != null ? !preview.equals(that.preview) : that.preview != null) {
            return false;
        }
        return groupNumber != null ? groupNumber.equals(that.groupNumber) : that.groupNumber == null;

    }

    @Override
    public int hashCode() {
        // Combines the fields with multiplier 31 to match equals; e.g. null preview, group true,
        // null groupNumber gives (0*31+1)*31+0 = 31.
        int result = preview != null ? preview.hashCode() : 0;
        result = 31 * result + (group ? 1 : 0);
        result = 31 * result + (groupNumber != null ? groupNumber.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "NotificationPreview{" +
                "preview='" + preview + '\'' +
                ", isGroup=" + group +
                ", groupNumber='" + groupNumber + '\'' +
                '}';
    }
}
