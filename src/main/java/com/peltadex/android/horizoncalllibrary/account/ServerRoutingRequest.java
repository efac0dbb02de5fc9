package com.peltadex.android.horizoncalllibrary.account;

import com.peltadex.android.horizoncalllibrary.PreferenceStore;
import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.StringUtils;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * The routing of an incoming call as pushed: the VoIP server to reach and the call's ids.
 */
public class ServerRoutingRequest {

    private final byte instruction;
    private String serverAddress;
    private final long conversationId;
    private final long numberDialled;
    private final short tcpPort;
    private final long caller;

    public ServerRoutingRequest(byte instruction, String serverAddress, long conversationId,
                                long numberDialled, short tcpPort, long caller) {
        this.instruction = instruction;
        this.serverAddress = serverAddress;
        this.conversationId = conversationId;
        this.numberDialled = numberDialled;
        this.tcpPort = tcpPort;
        this.caller = caller;
    }

    /**
     * @throws IllegalArgumentException when the server is missing or an id or the port is not positive
     */
    public void validate() {
        if (StringUtils.isBlank(serverAddress)) {
            throw new IllegalArgumentException("No server in routing for caller " + caller);
        }
        if (conversationId <= 0) {
            throw new IllegalArgumentException("Invalid conversation id " + conversationId);
        }
        if (numberDialled <= 0) {
            throw new IllegalArgumentException("Invalid number dialled " + numberDialled);
        }
        if (tcpPort <= 0) {
            throw new IllegalArgumentException("Invalid port " + tcpPort + " for instruction " + instruction);
        }
    }

    /**
     * Drops surrounding white space from the server name.
     */
    public void normalize() {
        if (serverAddress != null) {
            serverAddress = serverAddress.trim();
        }
    }

    public long getConversationId() {
        return conversationId;
    }

    public long getNumberDialled() {
        return numberDialled;
    }

    public short getTcpPort() {
        return tcpPort;
    }

    public String getServerAddress() {
        return serverAddress;
    }

    /**
     * The server's address, looked up by name (DNS) unless it is a literal address.
     */
    public InetAddress getAddress() throws UnknownHostException {
        return InetAddress.getByName(serverAddress);
    }

    /**
     * The call quality chosen in the settings.
     */
    public byte getQuality() {
        return (byte) PreferenceStore.getInt(SettingKey.CallQuality);
    }
}
