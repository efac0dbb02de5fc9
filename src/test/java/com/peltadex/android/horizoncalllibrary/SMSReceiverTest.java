/*
 * Drives SMSReceiver end to end. pdu and pack build raw SMS bytes, and receive broadcasts them as
 * an SMS_RECEIVED intent and runs the queued work. The tests then check what Session stored and
 * what MessagesActivity lists: joining of multipart text, country-code prefixing, and the cases
 * where nothing is saved.
 */
package com.peltadex.android.horizoncalllibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.peltadex.android.horizoncalllibrary.calls.CallData;
import com.peltadex.android.horizoncalllibrary.layout.MessagesActivity;
import com.peltadex.android.horizoncalllibrary.model.CommunicationType;

import java.io.ByteArrayOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SMSReceiverTest {

    /** A 3GPP SMS-DELIVER PDU from the address (digits, "+" for international, or a name). */
    static byte[] pdu(String address, String text) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x00);
        out.write(0x04);
        // A numeric address is written as swapped semi-octets, with 0x91 when it has a plus and
        // 0x81 otherwise; anything else takes the named-sender branch.
        if (address.matches("\\+?[0-9]+")) {
            String digits = address.replace("+", "");
            out.write(digits.length());
            out.write(address.startsWith("+") ? 0x91 : 0x81);
            // An odd digit count is padded with F so each pair fills a byte. Each pair is written
            // second digit first, so "15" becomes 0x51 and a trailing "7F" becomes 0xF7.
            String padded = digits.length() % 2 == 0 ? digits : digits + "F";
            for (int i = 0; i < padded.length(); i += 2) {
                out.write(Integer.parseInt("" + padded.charAt(i + 1) + padded.charAt(i), 16));
            }
        } else {
            byte[] name = pack(address);
            // The length counts 4-bit units of the 7-bit packed name, rounded up: "Bank" gives (4
            // * 7 + 3) / 4 = 7.
            out.write((address.length() * 7 + 3) / 4);
            out.write(0xD0);
            out.write(name, 0, name.length);
        }
        out.write(new byte[] { 0, 0, 0x42, 0x21, 0x61, (byte) 0x91, (byte) 0x85, 0, 0 }, 0, 9);
        // The length byte is the number of characters, not the number of packed bytes.
        out.write(text.length());
        byte[] body = pack(text);
        out.write(body, 0, body.length);
        return out.toByteArray();
    }

    /**
     * Packs each character's low 7 bits end to end, least significant first. For "Hi", 0x48 fills
     * bits 0-6 and 0x69 starts at bit 7, giving 0x34C8, written as 0xC8 then the leftover 0x34.
     */
    static byte[] pack(String text) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int bits = 0, acc = 0;
        for (char c : text.toCharArray()) {
            acc |= (c & 0x7F) << bits;
            for (bits += 7; bits >= 8; bits -= 8, acc >>>= 8) {
                out.write(acc & 0xFF);
            }
        }
        // Bits that do not make a full byte are flushed as a final partial byte.
        if (bits > 0) {
            out.write(acc & 0xFF);
        }
        return out.toByteArray();
    }

    static void receive(byte[]... pdus) {
        Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
        intent.putExtra("pdus", (Object[]) pdus);
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        // Idling the main looper lets the broadcast reach the receiver, and its follow-up work
        // finish, before the assertions run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void capturedSmsIsSavedInTheSendersConversationAndShown() {
        PreferenceStore.setBoolean(SettingKey.CaptureSMS, true);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), MessagesActivity.class).putExtra("PhoneNumber", "+15551234567");
        MessagesActivity screen = Robolectric.buildActivity(MessagesActivity.class, open).setup().get();

        // Two PDUs in one broadcast are expected to be joined into a single message.
        receive(pdu("+15551234567", "Hello "), pdu("+15551234567", "there"));

        List<CallData> messages = Session.getMessages("+15551234567");
        assertEquals(1, messages.size());
        assertEquals("Hello there", messages.get(0).getContent());
        assertEquals(CommunicationType.Sms.getValue(), messages.get(0).getCommunicationType());
        assertEquals(2, messages.get(0).getDirection());
        // The conversation's second column is expected to hold the same date as its message.
        assertEquals(messages.get(0).getDate(), Session.getConversations().get(0)[1]);
        assertEquals(1, ((ListView) screen.findViewById(R.id.message_list)).getAdapter().getCount());
    }

    @Test
    public void countryCodeOnePrefixesShortNumbers() {
        PreferenceStore.setBoolean(SettingKey.CaptureSMS, true);
        PreferenceStore.setInt(SettingKey.CountryCode, 1);
        // With country code 1, a ten-digit number without a plus is stored with 1 prepended and no
        // plus. A number that already carries a plus is stored as it came.
        receive(pdu("5551234567", "Hi"));
        assertEquals(1, Session.getMessages("15551234567").size());

        receive(pdu("+445551234567", "Hi"));
        assertEquals(1, Session.getMessages("+445551234567").size());
    }

    @Test
    public void nothingIsSavedWithCaptureOffOrFromANamedSender() {
        // Capture is not on yet, so this message must not be saved.
        receive(pdu("+15551234567", "Hello"));
        PreferenceStore.setBoolean(SettingKey.CaptureSMS, true);
        receive(pdu("Bank", "Your code"));
        assertTrue(Session.getConversations().isEmpty());

        SMSReceiver receiver = new SMSReceiver();
        assertTrue(receiver.isValidAddress("+1-555"));
        assertFalse(receiver.isValidAddress("1234567890123456"));
        assertEquals("15551234567", receiver.addCountryPrefix("5551234567"));
        assertEquals("+5551234567", receiver.addCountryPrefix("+5551234567"));
    }
}
