package com.peltadex.android.horizoncalllibrary.tasks;

import android.os.AsyncTask;

import com.peltadex.android.horizoncalllibrary.PreferenceStore;
import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.StringUtils;
import com.peltadex.android.horizoncalllibrary.calls.OutgoingCall;
import com.peltadex.android.horizoncalllibrary.fcm.NotificationPreview;
import com.peltadex.android.horizoncalllibrary.messaging.PushTokenType;
import com.peltadex.android.horizoncalllibrary.model.CallSettings;
import com.peltadex.android.horizoncalllibrary.model.CommunicationType;
import com.peltadex.android.horizoncalllibrary.net.ClientRouting;
import com.peltadex.android.horizoncalllibrary.requests.ResultCode;
import com.peltadex.android.horizoncalllibrary.support.DateFormatter;
import com.peltadex.android.horizoncalllibrary.transfer.MessagePayload;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.GregorianCalendar;

/**
 * Registers this device (its ext and push token) with the VoIP server in the background, and
 * stores the messages that pushes deliver.
 */
public class VoipRegistrationTask extends AsyncTask<Void, Void, ResultCode> {

    private static final String logTag = VoipRegistrationTask.class.getName();

    /**
     * Messages sent to a recipient number with this prefix went to a group.
     */
    private static final String GROUP_PREFIX = "999";

    /**
     * Marks a registration as in progress until this task has finished.
     */
    public void prepare() {
        PreferenceStore.setBoolean(SettingKey.RegisterInProgress, true);
    }

    @Override
    protected ResultCode doInBackground(Void... params) {
        try {
            return register(PushTokenType.PushNotificationToken);
        } catch (RuntimeException e) {
            Session.logError(logTag, "Registration failed", e);
            return ResultCode.Error;
        } finally {
            PreferenceStore.setBoolean(SettingKey.RegisterInProgress, false);
        }
    }

    /**
     * Registers the stored ext and its push token with the server and marks the registration
     * refresh completed.
     *
     * @throws IllegalStateException when the server does not answer OK (or cannot be reached)
     */
    public static ResultCode register(PushTokenType type) {
        long ext = PreferenceStore.getLong(SettingKey.UserExt);
        ResultCode result = ClientRouting.sendRequest(ext, true, false, type);
        if (result != ResultCode.OK) {
            throw new IllegalStateException("Registration of " + ext + " failed: " + result);
        }
        PreferenceStore.setBoolean(SettingKey.RegisterRefreshCompleted, true);
        return result;
    }

    /**
     * Saves a pushed text message as received in its conversation, and fills the preview: its
     * text when the push gave none, and the group when the message went to a group.
     *
     * @param read whether the message counts as read
     */
    public void process(MessagePayload payload, boolean read, NotificationPreview preview) throws IOException {
        // Text that is not valid UTF-8 throws a CharacterCodingException.
        String text = StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(payload.getPayloadBytes())).toString();
        String recipient = String.valueOf(payload.getRecipientUserExt());
        boolean group = recipient.startsWith(GROUP_PREFIX);
        String number = "+" + (group ? recipient : String.valueOf(payload.getSenderUserExt()));
        String date = StringUtils.isEmpty(payload.getReceivedDate())
                ? DateFormatter.format(GregorianCalendar.getInstance()) : payload.getReceivedDate();

        Session.saveMessage(new OutgoingCall(number, 2, text, CommunicationType.Text.getValue(), date,
                0xFF, read, "", "", CallSettings.getCurrent(), 0L, false, null, 0), read);
        Session.updateLastMessageTime(Session.findConversation(number), date);

        if (StringUtils.isEmpty(preview.getPreview())) {
            preview.setPreview(text);
        }
        if (group) {
            preview.setGroup(true);
            preview.setGroupNumber(recipient);
        }
    }
}
