/*
 * Runs MyInstanceIDListenerService.onTokenRefresh as the host would and checks which push-token
 * settings it leaves. With the stub server reachable, the new token is stored and the three push
 * flags are set. With BasePort on a closed port, the earlier token and flags stay and
 * RegisterRefreshCompleted remains false. setUp shortens the connect timeout so the failing case
 * ends quickly.
 */
package com.peltadex.android.horizoncalllibrary.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.firebase.iid.FirebaseInstanceId;
import com.peltadex.android.horizoncalllibrary.PreferenceStore;
import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.net.ClientRouting;
import com.peltadex.android.horizoncalllibrary.net.TcpSocket;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import stubs.server.VoipServer;

/**
 * A push token refresh as the host delivers it, with and without the VoIP server.
 */
@RunWith(RobolectricTestRunner.class)
public class TokenRefreshTest {

    @Before
    public void setUp() {
        // Keeps the refused connection in the unreachable case from stalling the test.
        TcpSocket.connectTimeout = 200;
        PreferenceStore.setLong(SettingKey.UserExt, 4412345L);
        PreferenceStore.setString(SettingKey.ServerIP, "127.0.0.1");
    }

    private static void refresh() {
        Robolectric.buildService(MyInstanceIDListenerService.class).create().get().onTokenRefresh();
    }

    @Test
    public void refreshedTokenIsRegisteredWithTheServerAndStored() throws Exception {
        VoipServer server = VoipServer.start(0, Collections.<Long, Long>emptyMap());
        try {
            PreferenceStore.setInt(SettingKey.BasePort, server.getPort());
            refresh();

            // The stored token is the one FirebaseInstanceId currently returns.
            assertEquals(FirebaseInstanceId.getInstance().getToken(), PreferenceStore.getString(SettingKey.PushNotificationToken));
            assertTrue(PreferenceStore.getBoolean(SettingKey.UsingPushNotifications));
            assertTrue(PreferenceStore.getBoolean(SettingKey.PushNotificationTokenSent));
            assertTrue(PreferenceStore.getBoolean(SettingKey.RegisterRefreshCompleted));
            // the server now knows when the ext last registered
            assertTrue(ClientRouting.fetchValues(new Long[] {4412345L})[0] > 0);
        } finally {
            server.stop();
        }
    }

    @Test
    public void unreachableServerKeepsThePreviousTokenAndFlags() throws Exception {
        PreferenceStore.setString(SettingKey.PushNotificationToken, "previous");
        PreferenceStore.setBoolean(SettingKey.UsingPushNotifications, true);
        PreferenceStore.setBoolean(SettingKey.PushNotificationTokenSent, true);
        // Reuses PushJobsTest.closedPort so the registration attempt is refused at once.
        PreferenceStore.setInt(SettingKey.BasePort, PushJobsTest.closedPort());
        refresh();

        assertEquals("previous", PreferenceStore.getString(SettingKey.PushNotificationToken));
        assertTrue(PreferenceStore.getBoolean(SettingKey.UsingPushNotifications));
        assertTrue(PreferenceStore.getBoolean(SettingKey.PushNotificationTokenSent));
        // Only the completion flag shows the failure; the stored token is not replaced by one the
        // server never accepted.
        assertFalse(PreferenceStore.getBoolean(SettingKey.RegisterRefreshCompleted));
    }
}
