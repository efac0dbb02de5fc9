package com.peltadex.android.horizoncalllibrary.net;

import com.peltadex.android.horizoncalllibrary.StringUtils;
import com.peltadex.android.horizoncalllibrary.account.UserAccount;
import com.peltadex.android.horizoncalllibrary.model.CommunicationType;

/**
 * Process-wide call state: charging, the enabled features, the current account and the routing
 * of the call being set up.
 */
public class CallStateHolder {

    public static final CallStateHolder instance = new CallStateHolder();
    public static final Features features = new Features();
    /**
     * Set by Session at start from the stored settings.
     */
    public static UserAccount account;

    /**
     * While off, UserAccount.getCost charges nothing.
     */
    public boolean chargingEnabled = true;

    /**
     * The digits of the number as a long, so "+44 123" gives 44123; no digits gives 0.
     */
    public static long getSessionId(String number) {
        String digits = number.replaceAll("[^0-9]", "");
        return digits.isEmpty() ? 0 : Long.parseLong(digits);
    }

    /**
     * Every communication type this library knows is enabled.
     */
    public static class Features {
        public boolean isEnabled(int communicationType) {
            return CommunicationType.fromValue(communicationType) != null;
        }
    }

    /**
     * The routing of the incoming call or transfer that is ringing.
     */
    public static class CallFlags {
        public static long numberDialled;
        public static byte quality;
        public static String serverAddress;
        public static boolean isVideo;
        private static long conversationId;
        private static String remoteAddress;
        private static int port;
        private static String callerUserExt;

        public static void setConversationId(long id) {
            conversationId = id;
        }

        public static long getConversationId() {
            return conversationId;
        }

        public static void setRemoteAddress(String address) {
            remoteAddress = address;
        }

        public static String getRemoteAddress() {
            return remoteAddress;
        }

        public static void setPort(int value) {
            port = value;
        }

        public static int getPort() {
            return port;
        }

        public static void setServerAddress(String address) {
            serverAddress = address;
        }

        public static void setCallerUserExt(String ext) {
            callerUserExt = ext;
        }

        /**
         * The caller's ext, as last set.
         */
        public static String getCurrentNumber() {
            return callerUserExt;
        }

        /**
         * Puts "+" before a bare number, so "4412345" shows as "+4412345"; anything else,
         * "+4412345" included, is returned as given.
         */
        public static String formatNumber(String number) {
            return StringUtils.isNumeric(number) ? "+" + number : number;
        }
    }
}
