/*
 * Exercises UserAccount under Robolectric. The tests cover building it from the semicolon-split
 * settings row, replaying that row from storage, balance and credit updates, traffic cost against
 * a real loopback socket, and route and pair lookups. The three constants stack into the short,
 * echo and full forms of the row. The static flags that some tests change are restored after each
 * test.
 */
package com.peltadex.android.horizoncalllibrary.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.peltadex.android.horizoncalllibrary.ChannelType;
import com.peltadex.android.horizoncalllibrary.DataCoefType;
import com.peltadex.android.horizoncalllibrary.PreferenceStore;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.net.CallStateHolder;
import com.peltadex.android.horizoncalllibrary.net.TcpSocket;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserAccountTest {

    /**
     * The shortest row these tests pass, with twenty-four fields. Field 1 (1250) is the balance,
     * field 14 (4455) the CID used when no DID list comes, and field 15 (1000) the highest route
     * allowed; a 0 in field 2 makes routes refused.
     */
    static final String FIRST24 = "1;1250;2;0.5;1.5;0.25;1.0;0.0;-99;7;8;1.0;2.0;3.0;4455;1000;0;1;0;0;0;10;20;30";
    /**
     * Appends five fields: the DID list first, then values the tests expect to read back as
     * EchoCancel on, EchoTailLength 128 and AudioProfile 2.
     */
    static final String ECHO = ";5551,5552;1;128;64;2";
    static final String REST = ";free1;2049;x;5;30000;3;Default;EcoCash1,CashU2,gold;60;-1;2027-01-01;5.00;2027-02-01;zones;x;seg;7;2027-03-01;4;2.9;0;ge;0;44;9;2";

    /**
     * Restores the static flags that the balance and cost tests change, so their values cannot
     * leak into later tests.
     */
    @After
    public void reset() {
        Session.inCall = false;
        CallStateHolder.instance.chargingEnabled = true;
    }

    @Test
    public void shortSettingsKeepStoredEchoValuesAndDefaultCid() {
        PreferenceStore.setInt(SettingKey.EchoTailLength, 77);
        PreferenceStore.setBoolean(SettingKey.MustTopUpBeforeUsing, true);
        new UserAccount(FIRST24.split(";"));

        // Building the account clears MustTopUpBeforeUsing. The echo tail keeps its stored 77
        // because the row has no echo fields, and 524288 and 100 come from no field of the row.
        assertFalse(PreferenceStore.getBoolean(SettingKey.MustTopUpBeforeUsing));
        assertEquals(77, PreferenceStore.getInt(SettingKey.EchoTailLength));
        assertEquals(524288, PreferenceStore.getInt(SettingKey.MaxUploadMessageBytes));
        assertEquals(100, PreferenceStore.getInt(SettingKey.TrackingUpdateInterval));
        assertEquals(20, PreferenceStore.getInt(SettingKey.CallQuality2));
        assertEquals(4455, PreferenceStore.getLong(SettingKey.UserCID));
        assertTrue(PreferenceStore.getBoolean(SettingKey.AllowCallRejoining));
        // The row is stored back joined with semicolons; this is what new UserAccount(null)
        // replays later.
        assertEquals(FIRST24, Session.getStoredUserInfo());
    }

    @Test
    public void echoSettingsBringTheDidList() {
        new UserAccount((FIRST24 + ECHO).split(";"));

        assertTrue(PreferenceStore.getBoolean(SettingKey.EchoCancel));
        assertEquals(128, PreferenceStore.getInt(SettingKey.EchoTailLength));
        assertEquals(2, PreferenceStore.getInt(SettingKey.AudioProfile));
        // The DID list is stored as a JSON array of strings, and its first entry replaces the CID.
        assertEquals("[\"5551\",\"5552\"]", PreferenceStore.getString(SettingKey.UserDIDList));
        assertEquals(2, UserAccount.getDidCount());
        assertEquals(5551, PreferenceStore.getLong(SettingKey.UserCID));

        // A list that still holds the current CID leaves it; a list whose first entry is not a
        // number leaves it too.
        new UserAccount((FIRST24 + ";5552,5551;1;128;64;2").split(";"));
        assertEquals(5551, PreferenceStore.getLong(SettingKey.UserCID));
        new UserAccount((FIRST24 + ";x,6000;1;128;64;2").split(";"));
        assertEquals(5551, PreferenceStore.getLong(SettingKey.UserCID));
    }

    @Test
    public void fullSettingsApplyAndReplayFromStore() {
        // Set beforehand to show that the full row leaves this setting as it was.
        PreferenceStore.setInt(SettingKey.VideoRecordingTimeLimit, 15);
        UserAccount account = new UserAccount((FIRST24 + ECHO + REST).split(";"));

        assertEquals("free1", PreferenceStore.getString(SettingKey.FreeCallNumbers));
        assertTrue(PreferenceStore.getBoolean(SettingKey.AllowSurfing));
        assertTrue(PreferenceStore.getBoolean(SettingKey.PushNotificationsEnabled));
        assertFalse(PreferenceStore.getBoolean(SettingKey.AllowCallRejoining));
        assertEquals(5, PreferenceStore.getInt(SettingKey.RejoinPause));
        assertEquals(3, PreferenceStore.getLong(SettingKey.MasterNode));
        assertEquals("EcoCash1", PreferenceStore.getString(SettingKey.EcoCashProducts));
        assertEquals("CashU2", PreferenceStore.getString(SettingKey.CashuProducts));
        assertEquals("gold", PreferenceStore.getString(SettingKey.GoogleItemIDs));
        assertEquals("5.00", PreferenceStore.getString(SettingKey.GiftCreditBalance));
        assertEquals(1, PreferenceStore.getLong(SettingKey.NodeID));
        assertEquals(2, PreferenceStore.getInt(SettingKey.Quality_Switch_Threshold));
        assertEquals(15, PreferenceStore.getInt(SettingKey.VideoRecordingTimeLimit));
        assertEquals(9, PreferenceStore.getInt(SettingKey.NotarisationCost));
        assertEquals(2, PreferenceStore.getInt(SettingKey.SimLinkingState));
        assertEquals(1250f, account.getBalance(), 0f);

        // Blanking a stored value and then building from null shows that the constructor
        // re-applies the stored row rather than reading only some of its fields.
        PreferenceStore.setString(SettingKey.GiftCreditBalance, "");
        UserAccount replayed = new UserAccount(null);
        assertEquals("5.00", PreferenceStore.getString(SettingKey.GiftCreditBalance));
        assertEquals(1250f, replayed.getBalance(), 0f);
        assertEquals(1, replayed.getAccountType());
    }

    @Test
    public void nothingStoredLeavesAnEmptyAccount() {
        UserAccount account = new UserAccount(null);
        // With no row stored, the account type reads as -99 and even the largest route is allowed.
        assertEquals(-99, account.getAccountType());
        assertTrue(account.allowsRoute(Integer.MAX_VALUE));
    }

    @Test
    public void balanceUpdatesFollowTheirRules() {
        UserAccount account = new UserAccount(FIRST24.split(";"));
        // setBalance takes hundredths, so 1250 reads back as 12.5; a negative amount clamps to 0.
        account.setBalance(1250);
        assertEquals(12.5f, account.getBalance(), 0f);
        account.setBalance(-4);
        assertEquals(0f, account.getBalance(), 0f);

        // During a call an increase is ignored, so going from 0 to 9.00 leaves 0.
        Session.inCall = true;
        account.setBalance(900);
        assertEquals(0f, account.getBalance(), 0f);
        account.setCredit(12.5f);
        account.setBalance(900); // 9.00 is a decrease, so it applies
        assertEquals(9f, account.getBalance(), 0f);
        Session.inCall = false;

        account.setCredit(12.5f);
        account.decreaseBalance(2.5f);
        assertEquals(10f, account.getBalance(), 0f);
        account.chargeDifference(3f);
        assertEquals(8f, account.getBalance(), 1e-6f);
        // A negative decrease adds the amount back, and a decrease past zero stops at 0.
        account.decreaseBalance(-2f);
        assertEquals(10f, account.getBalance(), 1e-6f);
        account.decreaseBalance(50f);
        assertEquals(0f, account.getBalance(), 0f);

        // Depletion compares the balance against the given threshold: a zero balance is not
        // depleted at 0 but is at 0.5.
        assertFalse(account.isBalanceDepleted(0f));
        assertTrue(account.isBalanceDepleted(0.5f));
        account.setCredit(1234.5f);
        assertEquals("1,234.50", account.getBalanceText());
        // Credit above the display cap shows as "100,000" followed by ">".
        account.setCredit(200000f);
        assertEquals("100,000>", account.getBalanceText());
    }

    @Test
    public void costComesFromTheSocketsPaddedTraffic() throws Exception {
        UserAccount account = new UserAccount(FIRST24.split(";"));
        account.setCredit(10000f);
        // A coefficient of 1024 * 1024 makes one byte cost one unit, so the cost equals the
        // counted bytes.
        account.setDataCoef(1024f * 1024f);
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            TcpSocket socket = new TcpSocket("127.0.0.1", server.getLocalPort());
            try (Socket peer = server.accept()) {
                socket.sendBytes(new byte[3000]);
                InputStream in = peer.getInputStream();
                // Reads until the peer has all 3000 bytes, so the send is complete before the cost
                // is taken.
                for (int read = 0; read < 3000; read += in.read(new byte[3000 - read])) {
                }
                // 3000 written gives 3000 + 460 + 3 * 40, nothing read gives 40.
                assertEquals(3620f, account.getCost(socket, ChannelType.Udp, DataCoefType.RealTime), 0f);
                // The cost is taken from the credit: 10000 - 3620 = 6380.
                assertEquals(6380f, account.getBalance(), 0f);

                CallStateHolder.instance.chargingEnabled = false;
                assertEquals(0f, account.getCost(socket, ChannelType.Udp, DataCoefType.RealTime), 0f);
                assertEquals(6380f, account.getBalance(), 0f);
            }
            socket.close();
        }
    }

    @Test
    public void costRulesUseMinimumsAndCoefficients() {
        UserAccount account = new UserAccount(FIRST24.split(";"));
        // Defaults: coefficient 0.5, minimum 1.5; live: 0.25 and 1.0.
        assertEquals(1.5f, account.calculateCost(2 * 1024 * 1024, ChannelType.Udp, DataCoefType.Default), 0f);
        // 4 MiB at 0.5 costs 2.0, above the 1.5 minimum, while the 2 MiB above cost 1.0 and was
        // raised to 1.5.
        assertEquals(2f, account.calculateCost(4 * 1024 * 1024, ChannelType.Udp, DataCoefType.Default), 0f);
        // 1 KiB over TCP real-time is far below one unit, so the live minimum of 1.0 applies.
        assertEquals(1f, account.calculateCost(1024, ChannelType.Tcp, DataCoefType.RealTime), 0f);
        account.setMinUnits(0f);
        // With the minimum at zero, 8 MiB over TCP real-time costs nothing, while over UDP it
        // costs 8 * 0.25 = 2.
        assertEquals(0f, account.calculateCost(8 * 1024 * 1024, ChannelType.Tcp, DataCoefType.RealTime), 0f);
        assertEquals(2f, account.calculateCost(8 * 1024 * 1024, ChannelType.Udp, DataCoefType.RealTime), 0f);
    }

    @Test
    public void routesAndPairsFollowTheAccount() {
        UserAccount account = new UserAccount(FIRST24.split(";"));
        assertTrue(account.allowsRoute(1000));
        assertFalse(account.allowsRoute(1001));
        // Setting the third field to 0 makes the account refuse even route 1.
        UserAccount unusable = new UserAccount(FIRST24.replaceFirst("^1;1250;2;", "1;1250;0;").split(";"));
        assertFalse(unusable.allowsRoute(1));

        // Pairs are key:value entries separated by |; a missing key or an empty list gives -1.
        assertEquals(20, account.lookupPairValue("3:10|5:20", (byte) 5));
        assertEquals(-1, account.lookupPairValue("3:10|5:20", (byte) 4));
        assertEquals(-1, account.lookupPairValue("", (byte) 4));
        assertEquals(8, account.powerOfTwo(3));
        // 2^40 is beyond the int range, so the result must be computed as a long.
        assertEquals(1099511627776L, account.powerOfTwo(40));
    }
}
