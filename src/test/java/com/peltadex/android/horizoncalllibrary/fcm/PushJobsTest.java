/*
 * Drives MyFcmListenerService with hand-built push messages under Robolectric and checks what each
 * push kind leaves behind: notifications, started activities, stored conversations and
 * preferences, and the static call state in CallFlags and Session. setUp clears that static call
 * state before each test. It also points the server settings at a loopback port nothing listens
 * on, so any connection a push starts fails quickly. Work that a push hands to a background thread
 * is observed through await, which polls a supplier until it yields non-null and then drains the
 * main looper, so posted UI work has run before the assertions.
 */
package com.peltadex.android.horizoncalllibrary.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.google.firebase.messaging.RemoteMessage;
import com.peltadex.android.horizoncalllibrary.PreferenceStore;
import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.calls.CallData;
import com.peltadex.android.horizoncalllibrary.layout.ConferenceRingingActivity;
import com.peltadex.android.horizoncalllibrary.layout.RingingActivity;
import com.peltadex.android.horizoncalllibrary.messaging.PushTokenType;
import com.peltadex.android.horizoncalllibrary.model.CommunicationType;
import com.peltadex.android.horizoncalllibrary.model.NodeRequest;
import com.peltadex.android.horizoncalllibrary.net.CallStateHolder.CallFlags;
import com.peltadex.android.horizoncalllibrary.net.ClientRouting;
import com.peltadex.android.horizoncalllibrary.net.TcpSocket;
import com.peltadex.android.horizoncalllibrary.requests.ReserveResult;
import com.peltadex.android.horizoncalllibrary.requests.ResultCode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import stubs.server.VoipServer;

/**
 * Each push kind as the host delivers it to MyFcmListenerService.
 */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The call state is static and outlives a single test, so it is reset here before each
        // push decides whether the device is idle.
        CallFlags.setPort(0);
        CallFlags.setRemoteAddress(null);
        Session.inCall = false;
        Session.callConnecting = false;
        // The registration task that message pushes start finds no server.
        TcpSocket.connectTimeout = 200;
        // ServerIP is loopback and BasePort is a port that was just released, so connections are
        // refused instead of waiting; a test that needs a server overrides BasePort.
        PreferenceStore.setString(SettingKey.ServerIP, "127.0.0.1");
        PreferenceStore.setInt(SettingKey.BasePort, closedPort());
    }

    /**
     * Binds an ephemeral port and closes it on return, giving a port number that was free at that
     * moment; nothing stops another socket from taking it later.
     */
    static int closedPort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /**
     * Builds the data map from alternating key/value arguments: push("b", "k1", "v1", "k2", "v2")
     * gives {k1=v1, k2=v2}. An odd count throws ArrayIndexOutOfBoundsException on the last key,
     * and a repeated key keeps the later value.
     */
    static RemoteMessage push(String body, String... keysAndValues) {
        Map<String, String> data = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            data.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return new RemoteMessage(data, body);
    }

    /**
     * Creates the service through its lifecycle so onCreate has run, then calls onMessageReceived
     * on the test thread, as the host does.
     */
    private static void deliver(RemoteMessage message) {
        Robolectric.buildService(MyFcmListenerService.class).create().get().onMessageReceived(message);
    }

    /** Polls until the worker has produced a value (or 10 s pass), then runs the main looper. */
    static <T> T await(Supplier<T> check) throws InterruptedException {
        // The first check happens before any sleep, so a value that is already available returns
        // without waiting; after the deadline the null is returned and the caller's assertion
        // fails on it.
        long deadline = System.currentTimeMillis() + 10000;
        T value = check.get();
        while (value == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            value = check.get();
        }
        // Idles even when the value was found at once, because the worker may have posted more UI
        // work to the main thread behind it.
        shadowOf(Looper.getMainLooper()).idle();
        return value;
    }

    private Intent awaitActivity() throws InterruptedException {
        // getNextStartedActivity consumes the intent, so each call returns the next started
        // activity, never the same one twice.
        return await(() -> shadowOf(app).getNextStartedActivity());
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private static final String[] CALL = {"3", "127.0.0.1", "4", "5001", "5", "4420", "6", "5060", "26", "4412345"};

    private static String[] with(String[] base, String... more) {
        String[] all = new String[base.length + more.length];
        System.arraycopy(more, 0, all, 0, more.length);
        System.arraycopy(base, 0, all, more.length, base.length);
        return all;
    }

    @Test
    public void messagePushIsSavedInTheSendersConversationAndNotified() throws Exception {
        // A body_loc_key of NPM marks a message push; the text under 42 is what reaches both the
        // notification and the stored message.
        deliver(push("Hello there", "body_loc_key", "NPM", "16", "4400001", "17", "4412345", "18", "1",
                "19", "77", "20", "3", "21", "2", "42", "Hello there", "27", "2026-08-01 10:00:00"));

        // The notification is posted from background work, so its arrival is polled for rather
        // than read right away.
        Notification notification = await(() -> notifications().isEmpty() ? null : notifications().get(0));
        assertEquals("Hello there", notification.extras.getString(Notification.EXTRA_TEXT));
        // Tapping the notification opens the conversation of the number under key 17, with a
        // leading + added.
        assertEquals("+4412345", shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("PhoneNumber"));
        List<CallData> messages = Session.getMessages("+4412345");
        assertEquals(1, messages.size());
        assertEquals("Hello there", messages.get(0).getContent());
        assertEquals(2, messages.get(0).getDirection());
        // Each conversation entry is an array whose element 1 holds the last-message time, taken
        // from the value under key 27.
        assertEquals("2026-08-01 10:00:00", Session.getConversations().get(0)[1]);
    }

    @Test
    public void webClientRedirectStoresTheQueuesAndLinksAccounts() throws Exception {
        // Lowercase npm, unlike the NPM message push, carries the two web-client queue ids and
        // must post no notification.
        deliver(push(null, "body_loc_key", "npm", "1", "72", "webClientQueue2AppId", "p2w", "webClientApp2QueueId", "w2p"));

        // The ternary turns false into null so that await keeps polling until the flag is set.
        assertTrue(await(() -> PreferenceStore.getBoolean(SettingKey.AccountsLinked) ? true : null));
        assertEquals("p2w", PreferenceStore.getString(SettingKey.WebClientAppToWebQueueId));
        assertEquals("w2p", PreferenceStore.getString(SettingKey.WebClientWebToAppQueueId));
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void pushWithoutAKnownInstructionChangesNothing() throws Exception {
        // Three pushes that must all be ignored: an unknown body_loc_key, no body_loc_key at all,
        // and a null data map.
        deliver(push("Hi", "body_loc_key", "NPX", "17", "4412345", "42", "Hi"));
        deliver(push("Hi", "17", "4412345", "42", "Hi"));
        deliver(new RemoteMessage(null, "Hi"));

        // Nothing is awaited because nothing should happen; idling the main looper still flushes
        // any posted work before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Session.getConversations().isEmpty());
        assertTrue(notifications().isEmpty());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void callPushWhileIdleStoresTheRoutingAndRings() throws Exception {
        // Starts the stub server on a free port with no balances, needed here for the
        // progress-media reservation.
        VoipServer server = VoipServer.start(0, new HashMap<>());
        try {
            // The progress media goes to "+5001": registered with a push token, the server reserves it.
            PreferenceStore.setInt(SettingKey.BasePort, server.getPort());
            PreferenceStore.setInt(SettingKey.RingingTimeout, 10);
            PreferenceStore.setLong(SettingKey.UserExt, 5001);
            // Registering ext 5001 with a push token first makes it reservable, so the reserve for
            // the progress media gets Reserved instead of NotAvailable.
            assertEquals(ResultCode.OK, ClientRouting.sendRequest(5001, true, false, PushTokenType.PushNotificationToken));
            PreferenceStore.setString(SettingKey.ChosenCustomProgressMedia, "https://localhost/tone.mp3");
            // The value 10 under key 1 selects the ringing path; the message routing test sends
            // the same pairs with 15 instead.
            deliver(push(null, with(CALL, "body_loc_key", "NPC", "1", "10")));

            Intent intent = awaitActivity();
            assertEquals(RingingActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals("+4412345", intent.getStringExtra("PhoneNumber"));
            assertEquals("127.0.0.1", CallFlags.getRemoteAddress());
            assertEquals(5060, CallFlags.getPort());
            assertEquals(5001, CallFlags.getConversationId());
            assertEquals(4420, CallFlags.numberDialled);
            assertFalse(CallFlags.isVideo);
            // The progress media call is reserved and saved in its conversation.
            CallData media = await(() -> Session.getMessages("+5001").isEmpty() ? null : Session.getMessages("+5001").get(0));
            assertEquals(ReserveResult.Reserved, ClientRouting.getReserveResponse());
            assertEquals(CommunicationType.ProgressMedia.getValue(), media.getCommunicationType());
            assertEquals("https://localhost/tone.mp3", media.getMediaUrl());

            // It belongs to that incoming call, so the next call push still rings.
            PreferenceStore.setString(SettingKey.ChosenCustomProgressMedia, "");
            // The chosen media is cleared, so this push makes no second reservation; the screen
            // must still open while the first reservation is held.
            deliver(push(null, with(CALL, "body_loc_key", "NPC", "1", "10")));
            assertNotNull("the second call push opened no ringing screen", awaitActivity());
        } finally {
            // Ends the reservation the push made before the server stops, leaving no static
            // reservation behind for other tests.
            ClientRouting.release();
            server.stop();
        }
    }

    @Test
    public void callPushDuringAPhoneCallIsBusyAndShowsNoScreen() throws Exception {
        // An off-hook phone call makes the device busy, so the call push must not open a ringing
        // screen.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
                .setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        deliver(push(null, with(CALL, "body_loc_key", "NPC", "1", "10")));

        // The call push is handled on a thread named CallNotification; with no visible result to
        // poll for, joining each such thread waits for that handling to finish.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("CallNotification")) {
                thread.join(10000);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        // The conversation id from the push is stored even when busy, while the remote address
        // stays at the null that setUp left.
        assertEquals(5001, CallFlags.getConversationId());
        assertNull(CallFlags.getRemoteAddress());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void messageRoutingPushStoresTheRouteWithoutRinging() throws Exception {
        deliver(push(null, with(CALL, "body_loc_key", "NPC", "1", "15")));

        // The route for the sender is stored as the string form of a NodeRequest built from the
        // pushed ext, address, conversation id and port.
        String route = await(() -> Session.getMessageRouting(4412345L));
        assertEquals(new NodeRequest(4412345L, "127.0.0.1", 5001, (short) 5060).toString(), route);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void conferencePushNotifiesAndOpensTheConferenceScreen() {
        // A conference push (NPCC) is handled on the calling thread: the notification and the
        // activity are checked with neither await nor idling.
        deliver(push(null, "body_loc_key", "NPCC", "1", "20", "4", "5001", "11", "1.0", "5", "4420",
                "26", "4412345", "30", "7001"));

        assertEquals(1, notifications().size());
        assertTrue(notifications().get(0).extras.getString(Notification.EXTRA_TITLE).contains("7001"));
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(ConferenceRingingActivity.class.getName(), intent.getComponent().getClassName());
        // Both numbers gain a leading +: 7001 under key 30 becomes +7001, and 4412345 under key 26
        // becomes +4412345.
        assertEquals("+7001", intent.getStringExtra("ExtraConferenceNumber"));
        assertEquals("+4412345", intent.getStringExtra("ExtraInviterNumber"));
    }

    @Test
    public void transferPushRoutesTheCallAndRingsAsTransfer() throws Exception {
        // NPT carries its own routing pairs instead of CALL; the asserts read the address, port
        // 5070, dialled number 4420, conversation id 6001, quality 2 and number 4412999 back from
        // these values.
        deliver(push(null, "body_loc_key", "NPT", "1", "30", "31", "4400", "32", "127.0.0.1", "33", "5070",
                "34", "5071", "35", "1", "36", "6001", "37", "0", "38", "4412999", "39", "2", "40", "4420", "41", "1"));

        Intent intent = awaitActivity();
        assertEquals(RingingActivity.class.getName(), intent.getComponent().getClassName());
        // The transfer flag in the intent is what gives the ringing screen its incoming-transfer
        // label, as ScreensTest checks.
        assertTrue(intent.getBooleanExtra("ExtraIsTransfer", false));
        assertEquals("+4412999", intent.getStringExtra("PhoneNumber"));
        assertEquals("127.0.0.1", CallFlags.getRemoteAddress());
        assertEquals(5070, CallFlags.getPort());
        assertEquals(4420, CallFlags.numberDialled);
        assertEquals(6001, CallFlags.getConversationId());
        assertEquals(2, CallFlags.quality);
    }
}
