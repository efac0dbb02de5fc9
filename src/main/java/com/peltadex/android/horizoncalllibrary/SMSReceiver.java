/*
 * Receives incoming SMS broadcasts and joins the bodies of all parts into one text, then checks
 * the sender's address after the last part. A valid address gets a leading 1 when the stored
 * country code is 1. The message is saved as a conversation entry only when the Sms feature is
 * enabled and SMS capture is switched on, and the message views are refreshed after that. Any
 * exception is logged instead of thrown.
 */
package com.peltadex.android.horizoncalllibrary;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import com.peltadex.android.horizoncalllibrary.layout.MessageListView;
import com.peltadex.android.horizoncalllibrary.layout.MessagesActivity;
import com.peltadex.android.horizoncalllibrary.model.CallSettings;
import com.peltadex.android.horizoncalllibrary.model.CommunicationType;
import com.peltadex.android.horizoncalllibrary.calls.OutgoingCall;
import com.peltadex.android.horizoncalllibrary.net.CallStateHolder;
import com.peltadex.android.horizoncalllibrary.support.DateFormatter;

import java.util.GregorianCalendar;

public class SMSReceiver extends BroadcastReceiver {

    protected final static String TAG = SMSReceiver.class.getName();
    protected final static String provisionUrlPrefix = UrlConstants.baseUrl + "provision?webtoken=";
    /**
     * The escaped \\? matches a literal question mark, and the token must be 6 to 16 digits.
     */
    protected final static String provisionUrlPattern = UrlConstants.baseUrl + "provision\\?webtoken=\\d{6,16}";
    
    /**
     * Prepends 1 to addresses of 10 characters or fewer, so 5550001111 becomes 15550001111, while
     * an 11-character 15550001111 comes back unchanged.
     */
    protected String addCountryPrefix(String address) {
        if (address.length() <= 10)
            return "1" + address;
        
        return address;
    }
    
    /**
     * Accepts 1 to 15 characters made only of digits, '-' and '+'; an empty string or a sender
     * name containing letters fails.
     */
    protected boolean isValidAddress(String address) {
        return address.matches("^[0-9\\-\\+]{1,15}$");
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                String incomingCLI = "";
                String incomingMessage = "";
                // If the extras carry no "pdus" entry, this is null and pdus.length throws, which
                // the catch below logs.
                Object[] pdus = (Object[]) bundle.get("pdus");
                
                for (int i=0; i<pdus.length; i++) {
                    SmsMessage msg = SmsMessage.createFromPdu((byte[])pdus[i]);
                    incomingMessage += msg.getMessageBody();
                    
                    // Only the last part triggers handling, so a message split over several parts
                    // is processed once, with its full joined body.
                    if (i == pdus.length-1) {
                        incomingCLI = msg.getOriginatingAddress();
                        
                        // An invalid sender ends the loop without saving or refreshing anything.
                        if (!isValidAddress(incomingCLI))
                            break;
                        
                        // getInt returns 0 when CountryCode is unset, so prefixing happens only
                        // when 1 was stored.
                        if (PreferenceStore.getInt(SettingKey.CountryCode) == 1) {
                            // Change the number to E.164 format
                            incomingCLI = addCountryPrefix(incomingCLI);
                        }
                        
                        IncomingSms sms = new IncomingSms(this, incomingCLI, incomingMessage);
                        
                        boolean captureSms = PreferenceStore.getBoolean(SettingKey.CaptureSMS);
                        // getBoolean returns false when unset, so capture stays off until
                        // CaptureSMS is stored as true.
                        if (CallStateHolder.features.isEnabled(CommunicationType.Sms.getValue()) && captureSms) {
                            // One timestamp is taken and used for both the saved message and the
                            // conversation's last-message time, so the two match.
                            String time = DateFormatter.format(GregorianCalendar.getInstance());
                            Session.saveMessage(new OutgoingCall(sms.getAddress(), 2, sms.getMessage(), CommunicationType.Sms.getValue(), time, 0xFF, true, "", "", CallSettings.getCurrent(), 0L, false, null, 0), false);
                            Session.updateLastMessageTime(Session.findConversation(sms.getAddress()), time);
                            // The views refresh only after the save and the time update, so they
                            // read the new state.
                            MessagesActivity.refreshMessages();
                            MessageListView.refresh();
                        }
                    }
                }
            }
        } catch(Exception x) {
            // Catching here keeps a malformed or unexpected broadcast from escaping onReceive; the
            // log uses the literal tag rather than TAG.
            Session.logError("SMSReceiver", "Invalid SMS", x);
        }
    }
}
