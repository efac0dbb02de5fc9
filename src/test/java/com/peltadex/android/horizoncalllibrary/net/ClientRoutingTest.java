/*
 * Runs ClientRouting's static requests against the stub VoipServer on a loopback port and checks
 * the ResultCode each returns and the state it leaves. setUp gives the server three balances and
 * points both the primary and the failover address at it. Requests are made as ext 100 unless a
 * test or helper switches the ext with as. The reservation ClientRouting holds is static, so
 * tearDown releases it before stopping the server, and tests that reserve twice call release in
 * between.
 */
package com.peltadex.android.horizoncalllibrary.net;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.peltadex.android.horizoncalllibrary.PreferenceStore;
import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.messaging.Message;
import com.peltadex.android.horizoncalllibrary.messaging.MessagePart;
import com.peltadex.android.horizoncalllibrary.messaging.PushTokenType;
import com.peltadex.android.horizoncalllibrary.model.CommunicationType;
import com.peltadex.android.horizoncalllibrary.model.NodeRequest;
import com.peltadex.android.horizoncalllibrary.requests.ResultCode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;

import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import stubs.server.VoipServer;

/** ClientRouting's requests against the VoIP server replacement on loopback. */
@RunWith(RobolectricTestRunner.class)
public class ClientRoutingTest {
    private VoipServer server;

    @Before
    public void setUp() throws Exception {
        RuntimeEnvironment.getApplication();
        Map<Long, Long> balances = new HashMap<>();
        // Balances are in hundredths: 1250 reads back as 12.50. The test maps 101 at -24 to
        // InsufficientCreditExpired and 102 at -25 to DailyLimitExceeded.
        balances.put(100L, 1250L);
        balances.put(101L, -24L);
        balances.put(102L, -25L);
        server = VoipServer.start(0, balances);
        PreferenceStore.setString(SettingKey.ServerIP, "127.0.0.1");
        PreferenceStore.setString(SettingKey.ServerIPFailover, "127.0.0.1");
        PreferenceStore.setInt(SettingKey.BasePort, server.getPort());
        // A ringing timeout of 1 makes the unanswered reservation in
        // reserveReportsTheCalleesAnswer give up after about a second, which that test measures.
        PreferenceStore.setInt(SettingKey.RingingTimeout, 1);
        as(100);
    }

    @After
    public void tearDown() {
        ClientRouting.release();
        server.stop();
    }

    /**
     * Sets the ext the following requests are made as.
     */
    private static void as(long ext) {
        PreferenceStore.setLong(SettingKey.UserExt, ext);
    }

    /**
     * Switches to ext before registering and back to 100 afterwards, so the other requests in a
     * test are still made as 100.
     */
    private static ResultCode register(long ext, PushTokenType type) {
        as(ext);
        ResultCode code = ClientRouting.sendRequest(ext, true, false, type);
        as(100);
        return code;
    }

    /**
     * A message with a single text part whose bytes are the UTF-8 encoding of content.
     */
    private static Message text(String to, String content) {
        return new Message(to, Collections.singletonList(
                new MessagePart(CommunicationType.Text.getValue(), content.getBytes(UTF_8))), false);
    }

    /**
     * Reserves with the fixed arguments every test here uses; only the number and the message flag
     * vary.
     */
    private static ResultCode reserve(String number, boolean isMessage) {
        return ClientRouting.reserve(number, false, new LinkedBlockingQueue<Integer>(), false, "-1", false, isMessage, "hi");
    }

    @Test
    public void checkCreditStoresTheCreditAndMapsCreditCodes() {
        assertEquals(ResultCode.OK, ClientRouting.checkCredit(100, "guid"));
        assertEquals(12.50f, CallStateHolder.account.getBalance(), 0.001f);

        as(101);
        assertEquals(ResultCode.InsufficientCreditExpired, ClientRouting.checkCredit(101, "guid"));
        as(102);
        assertEquals(ResultCode.DailyLimitExceeded, ClientRouting.checkCredit(102, "guid"));
        as(555); // no account
        assertEquals(ResultCode.NoCredit, ClientRouting.checkCredit(555, "guid"));
        // The failed checks leave the credit stored by the first check in place.
        assertEquals(12.50f, CallStateHolder.account.getBalance(), 0.001f);
    }

    @Test
    public void sendRequestRegistersTheExtWhoseTimeFetchValuesGives() {
        long before = System.currentTimeMillis();
        // Exts that never registered give 0.
        assertArrayEquals(new long[] { 0, 0 }, ClientRouting.fetchValues(new Long[] { 100L, 200L }));

        assertEquals(ResultCode.OK, register(200, PushTokenType.PushNotificationToken));
        long[] times = ClientRouting.fetchValues(new Long[] { 100L, 200L });
        assertEquals(0, times[0]);
        // The registration time is a millisecond timestamp taken after the test began.
        assertTrue(times[1] >= before);

        // Ext 0 is refused with Error, and an array holding null makes fetchValues return null
        // instead of times.
        assertEquals(ResultCode.Error, register(0, PushTokenType.PushNotificationToken));
        assertNull(ClientRouting.fetchValues(new Long[] { 200L, null }));
    }

    @Test
    public void sendMessageIsKeptForAKnownRecipientOnly() {
        register(200, PushTokenType.PushNotificationToken);
        assertEquals(ResultCode.OK, ClientRouting.sendMessage(200, text("200", "hello"), 10, 5000).getResultCode());
        // After two sends to 200, the first response line is 2, so the reply counts the earlier
        // send as well.
        assertEquals("2", ClientRouting.sendMessage(200, text("200", "again"), 10, 5000).getLines().get(0));
        // 555 never registered, so the message is refused with NotAvailable.
        assertEquals(ResultCode.NotAvailable, ClientRouting.sendMessage(555, text("555", "hello"), 10, 5000).getResultCode());
    }

    @Test
    public void sendEncryptedMessageSendsTheTextAndRefusesMissingParts() throws Exception {
        register(200, PushTokenType.PushNotificationToken);
        assertEquals(ResultCode.OK, ClientRouting.sendEncryptedMessage(200, text("200", "secret"), 5000, "key").getResultCode());
        String part = server.partsFor(200).get(0);
        assertTrue(part.startsWith(CommunicationType.Encrypted.getValue() + ":"));
        // The part is the Encrypted type value, a colon, then Base64 of a 16-byte IV followed by
        // AES-CBC ciphertext with PKCS5 padding. The key is the first 16 bytes of the SHA-256 of
        // the key string. substring(2) works because the type value is a single character.
        byte[] sent = Base64.getDecoder().decode(part.substring(2));
        Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
        aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest("key".getBytes(UTF_8)), 16), "AES"),
                new IvParameterSpec(sent, 0, 16));
        assertEquals("secret", new String(aes.doFinal(sent, 16, sent.length - 16), UTF_8));

        // The only part is already of the Encrypted type, so there is no text to encrypt and the
        // call is refused, just as a null message or a null key is.
        Message noText = new Message("200", Collections.singletonList(
                new MessagePart(CommunicationType.Encrypted.getValue(), new byte[16])), true);
        assertThrows(IllegalArgumentException.class, () -> ClientRouting.sendEncryptedMessage(200, null, 5000, "key"));
        assertThrows(IllegalArgumentException.class, () -> ClientRouting.sendEncryptedMessage(200, noText, 5000, "key"));
        assertThrows(IllegalArgumentException.class, () -> ClientRouting.sendEncryptedMessage(200, text("200", "x"), 5000, null));
    }

    @Test
    public void runTaskJoinsTheConversationAtTheNamedNode() throws Exception {
        register(200, PushTokenType.PushNotificationToken);
        // Snapshot of the threads alive before the calls, so that only threads these calls start
        // are joined below.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        short port = (short) server.getPort();
        assertEquals(ResultCode.OK, ClientRouting.runTask(new NodeRequest(200, "127.0.0.1", 7, port)));
        assertEquals(ResultCode.OK, ClientRouting.runTaskWithMessage(new NodeRequest(200, "127.0.0.1", 7, port), text("200", "hi"), 10, 5000));
        // The unknown ext 555 gives NotAvailable, and a conversation id of 0 gives Error.
        assertEquals(ResultCode.NotAvailable, ClientRouting.runTask(new NodeRequest(555, "127.0.0.1", 7, port)));
        assertEquals(ResultCode.Error, ClientRouting.runTask(new NodeRequest(200, "127.0.0.1", 0, port)));

        // each call's worker thread ends with its task
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Only new threads with the default executor name prefix pool- are checked; join waits
            // up to 10 s before isAlive is asserted.
            if (!before.contains(thread) && thread.getName().startsWith("pool-")) {
                thread.join(10000);
                assertFalse(thread.getName() + " is left running", thread.isAlive());
            }
        }
    }

    @Test
    public void reserveReportsTheCalleesAnswer() {
        register(200, PushTokenType.PushNotificationToken);
        register(300, PushTokenType.None); // cannot be rung: never answers

        // 555 is unknown, 200 is registered with a token and gets reserved, and a second reserve
        // while the first is held gets ReserveBusy even with the number written as +200.
        assertEquals(ResultCode.NotAvailable, reserve("555", false));
        assertEquals(ResultCode.Reserved, reserve("200", false));
        assertEquals(ResultCode.ReserveBusy, reserve("+200", false));
        // Released so the next reserve is not refused as busy.
        ClientRouting.release();

        long start = System.currentTimeMillis();
        // 300 cannot be rung, so the reserve waits out the one-second ringing timeout, ends with
        // Cancel and leaves no stored reserve response.
        assertEquals(ResultCode.Cancel, reserve("300", false));
        assertTrue(System.currentTimeMillis() - start >= 1000);
        assertNull(ClientRouting.getReserveResponse());
    }

    @Test
    public void releaseEndsTheReservation() {
        register(200, PushTokenType.PushNotificationToken);
        assertEquals(ResultCode.Reserved, reserve("200", false));
        ClientRouting.release();
        // release clears the static reserveRequest, so the same number can be reserved again at
        // once.
        assertNull(ClientRouting.reserveRequest);
        assertEquals(ResultCode.Reserved, reserve("200", false));
    }

    @Test
    public void messageReservationJoinsAKnownNumberWithoutWaiting() {
        register(200, PushTokenType.None);
        // A message reservation succeeds for a known ext even without a push token and returns
        // without the ringing wait; an unknown number still gets NotAvailable.
        assertEquals(ResultCode.Reserved, reserve("200", true));
        assertEquals(ResultCode.NotAvailable, reserve("555", true));
    }
}
