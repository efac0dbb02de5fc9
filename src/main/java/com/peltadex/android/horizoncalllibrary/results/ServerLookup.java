package com.peltadex.android.horizoncalllibrary.results;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Finds the address of a VoIP server from its name.
 */
public class ServerLookup {

    /**
     * Appended by callers to a bare server name before the lookup (e.g. ".example.net").
     */
    public static String domainSuffix = "";

    /**
     * @return the host's address as text, looked up by DNS
     */
    public static String resolveHost(String host) throws UnknownHostException {
        return InetAddress.getByName(host).getHostAddress();
    }
}
