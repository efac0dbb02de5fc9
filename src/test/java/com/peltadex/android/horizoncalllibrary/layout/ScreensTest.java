/*
 * Starts the library's activities under Robolectric from the intents that open them, and checks
 * what each screen shows and which static state it sets. Conversations are written straight into
 * Session through save. The screens are then told to reread them through their static refresh
 * methods, and the main looper is idled because the refresh is posted to it. The last test drives
 * ScanQrCodeActvity's static queue setter and connect call without opening that screen.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.peltadex.android.horizoncalllibrary.PreferenceStore;
import com.peltadex.android.horizoncalllibrary.R;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.calls.OutgoingCall;
import com.peltadex.android.horizoncalllibrary.model.CallSettings;
import com.peltadex.android.horizoncalllibrary.net.CallStateHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The app started in its host as the launcher starts it, and each screen opened from the
 * intent the code sends.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * Stores an outgoing message and then sets the conversation's last-message time, which is what
     * the conversation list orders by; findConversation needs saveMessage to have created the
     * conversation first.
     */
    static void save(String number, String text, String time) {
        Session.saveMessage(new OutgoingCall(number, 2, text, 1, time, 0, false, "", "", CallSettings.getDefault(), 0L, false, null, 0), false);
        Session.updateLastMessageTime(Session.findConversation(number), time);
    }

    /**
     * Casts the view to TextView, so an id that names another kind of view throws
     * ClassCastException.
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void launcherStartsTheAppOnTheConversationList() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof Session);
        save("+4412345", "earlier", "2026-12-01 10:00:00");
        // Starts MainActivity with the launcher intent the package manager resolves, rather than a
        // bare one, the way the launcher opens it.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        ListView list = main.findViewById(R.id.conversation_list);
        // Printed for inspection only; nothing is asserted on this line.
        System.out.println("Main screen: " + text(main, R.id.balance_text) + " | " + text(main, R.id.push_status)
                + " | " + list.getAdapter().getItem(0));
        assertEquals(1, list.getAdapter().getCount());

        // The newer conversation is saved after the screen is up, so refreshMessages and an idle
        // are needed before the list shows it; it comes first because its last-message time is
        // later.
        save("+4467890", "later", "2026-12-02 10:00:00");
        MainActivity.refreshMessages();
        MainActivity.onPushTokenRefreshed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(list.getAdapter().getItem(0).toString().startsWith("+4467890"));
        assertEquals(app.getString(R.string.push_on), text(main, R.id.push_status));

        // A charge made on the main thread shows the balance after it.
        CallStateHolder.account.setCredit(987.65f);
        CallStateHolder.account.setMinUnits(0.2f);
        // 987.65 - 986.40 = 1.25, which is the 1.45 charge less the 0.2 set as minimum units; the
        // idle lets the posted balance update run.
        CallStateHolder.account.chargeDifference(1.45f);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Balance: 986.40", text(main, R.id.balance_text));
    }

    @Test
    public void messagesScreenShowsItsConversationWhileVisible() {
        // The number is passed without a plus: the screen keeps it as activeGroupNumber and
        // reports +99912 as the active number.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), MessagesActivity.class).putExtra("PhoneNumber", "99912");
        ActivityController<MessagesActivity> controller = Robolectric.buildActivity(MessagesActivity.class, open).setup();
        assertTrue(MessagesActivity.isVisible);
        assertEquals("99912", MessagesActivity.activeGroupNumber);
        assertEquals("+99912", MessagesActivity.getActiveNumber());
        assertTrue(Session.isActiveNumber("+99912"));

        // Saving under the bare group number lands in the conversation this screen shows, and the
        // adapter item is the text prefixed with "< ".
        save("99912", "hello group", "2026-12-01 10:00:00");
        MessagesActivity.refreshMessages();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = controller.get().findViewById(R.id.message_list);
        assertEquals("< hello group", list.getAdapter().getItem(0));

        // Pausing alone, without stopping or destroying, is enough to clear both the visibility
        // flag and the active number.
        controller.pause();
        assertFalse(MessagesActivity.isVisible);
        assertFalse(Session.isActiveNumber("+99912"));
    }

    @Test
    public void ringingScreensShowTheNumbersTheyAreGiven() {
        Application app = RuntimeEnvironment.getApplication();
        // The ringing screen shows the number as given and, because ExtraIsTransfer is set, the
        // incoming-transfer label.
        Intent transfer = new Intent(app, RingingActivity.class).putExtra("PhoneNumber", "+4412345").putExtra("ExtraIsTransfer", true);
        RingingActivity ringing = Robolectric.buildActivity(RingingActivity.class, transfer).setup().get();
        assertEquals("+4412345", text(ringing, R.id.ringing_number));
        assertEquals(app.getString(R.string.incoming_transfer), text(ringing, R.id.ringing_kind));

        Intent invite = new Intent(app, ConferenceRingingActivity.class)
                .putExtra("ExtraConferenceNumber", "+777").putExtra("ExtraInviterNumber", "+4412345");
        ConferenceRingingActivity conference = Robolectric.buildActivity(ConferenceRingingActivity.class, invite).setup().get();
        // The conference texts are only checked to contain the numbers, so the label text around
        // them may change.
        assertTrue(text(conference, R.id.conference_number).contains("+777"));
        assertTrue(text(conference, R.id.inviter_number).contains("+4412345"));
    }

    @Test
    public void webClientIsLinkedOnlyWithBothQueues() {
        // With the second queue null, connectWebClient leaves the accounts unlinked; with both set
        // it links them and stores the second as the web-to-app queue.
        ScanQrCodeActvity.setWebClientQueues("q1", null);
        ScanQrCodeActvity.connectWebClient();
        assertFalse(PreferenceStore.getBoolean(SettingKey.AccountsLinked));
        ScanQrCodeActvity.setWebClientQueues("q1", "q2");
        ScanQrCodeActvity.connectWebClient();
        assertTrue(PreferenceStore.getBoolean(SettingKey.AccountsLinked));
        assertEquals("q2", PreferenceStore.getString(SettingKey.WebClientWebToAppQueueId));
    }
}
