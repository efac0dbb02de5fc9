/*
 * Checks, with no service or server, two rules: the validation ServerRoutingRequest applies to a
 * routing, and the conversation VoipRegistrationTask.process picks for a pushed text. The process
 * helper builds a payload and a fresh preview the way a message push would, and returns that
 * preview after process has had the chance to rewrite it.
 */
package com.peltadex.android.horizoncalllibrary.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.account.ServerRoutingRequest;
import com.peltadex.android.horizoncalllibrary.tasks.VoipRegistrationTask;
import com.peltadex.android.horizoncalllibrary.transfer.MessagePayload;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules the push jobs rest on: which routings are refused, and which conversation a pushed
 * message belongs to.
 */
@RunWith(RobolectricTestRunner.class)
public class PushRulesTest {

    @Test
    public void routingWithoutServerOrWithNonPositiveIdsOrPortIsRefused() {
        // Each rejected request differs from a valid "h", 1, 1, 1, 1 in one argument: a null or
        // blank address, a zero third argument, a negative fourth, or a negative port. The
        // accepted request shows that the last argument may be 0 and that normalize trims the
        // address.
        byte call = 10;
        assertThrows(IllegalArgumentException.class, () -> new ServerRoutingRequest(call, null, 1, 1, (short) 1, 1).validate());
        assertThrows(IllegalArgumentException.class, () -> new ServerRoutingRequest(call, " ", 1, 1, (short) 1, 1).validate());
        assertThrows(IllegalArgumentException.class, () -> new ServerRoutingRequest(call, "h", 0, 1, (short) 1, 1).validate());
        assertThrows(IllegalArgumentException.class, () -> new ServerRoutingRequest(call, "h", 1, -1, (short) 1, 1).validate());
        assertThrows(IllegalArgumentException.class, () -> new ServerRoutingRequest(call, "h", 1, 1, (short) -5, 1).validate());

        ServerRoutingRequest accepted = new ServerRoutingRequest(call, " 127.0.0.1 ", 1, 1, (short) 1, 0);
        accepted.validate();
        accepted.normalize();
        assertEquals("127.0.0.1", accepted.getServerAddress());
    }

    private static NotificationPreview preview(String text, boolean group, String groupNumber) {
        NotificationPreviewImpl preview = new NotificationPreviewImpl();
        preview.setPreview(text);
        preview.setGroup(group);
        preview.setGroupNumber(groupNumber);
        return preview;
    }

    /** Processes a pushed text as handleMessage does, with the preview it starts from. */
    private static NotificationPreview process(long recipient, String text, String pushedPreview) throws Exception {
        // The sender 4412345 is fixed; only the recipient varies between calls.
        MessagePayload payload = new MessagePayload(recipient, 4412345L, 1, 2, 3, 4, 0, "");
        payload.setPayload(text);
        NotificationPreview preview = preview(pushedPreview, false, "");
        new VoipRegistrationTask().process(payload, false, preview);
        return preview;
    }

    @Test
    public void messagesToA999NumberGoToTheGroupConversationOthersToTheSenders() throws Exception {
        // A recipient starting with 999 turns the preview into a group preview carrying that
        // number and the pushed text, and stores the message under +9991234.
        assertEquals(preview("to the group", true, "9991234"), process(9991234L, "to the group", ""));
        assertEquals("to the group", Session.getMessages("+9991234").get(0).getContent());

        // 8991234 does not start with 999, so the preview stays exactly as pushed and the message
        // goes to the sender's conversation +4412345.
        assertEquals(preview("pushed text", false, ""), process(8991234L, "to me", "pushed text"));
        assertEquals("to me", Session.getMessages("+4412345").get(0).getContent());
        assertEquals(2, Session.getConversations().size());
    }
}
