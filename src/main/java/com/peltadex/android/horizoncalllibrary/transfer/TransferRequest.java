/*
 * Immutable record of a pushed call transfer. It keeps only the seven of the twelve push fields
 * that TransferRequestFactory.create passes through.
 */
package com.peltadex.android.horizoncalllibrary.transfer;

/**
 * A pushed call transfer: the VoIP server holding the call, the call's ids and the caller
 * being transferred. Made by TransferRequestFactory.
 */
public class TransferRequest {

    private final String voipServer;
    /**
     * Held as Java's signed 16-bit short, as passed in, so a port above 32767 reads back as
     * negative.
     */
    private final short tcpPort;
    private final long conversationId;
    private final long callerId;
    private final byte quality;
    private final long numberDialled;
    private final byte callRole;

    /**
     * Package-private, so only code in this package, such as TransferRequestFactory.create, can
     * build one.
     */
    TransferRequest(String voipServer, short tcpPort, long conversationId, long callerId,
                    byte quality, long numberDialled, byte callRole) {
        this.voipServer = voipServer;
        this.tcpPort = tcpPort;
        this.conversationId = conversationId;
        this.callerId = callerId;
        this.quality = quality;
        this.numberDialled = numberDialled;
        this.callRole = callRole;
    }

    public String getVoipServer() {
        return voipServer;
    }

    /**
     * The server's TCP port.
     */
    public short getPort() {
        return tcpPort;
    }

    public long getConversationId() {
        return conversationId;
    }

    public long getCallerId() {
        return callerId;
    }

    public byte getQuality() {
        return quality;
    }

    public long getNumberDialled() {
        return numberDialled;
    }

    public byte getCallRole() {
        return callRole;
    }
}
