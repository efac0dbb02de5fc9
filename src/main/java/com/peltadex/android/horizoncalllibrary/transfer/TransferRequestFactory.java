package com.peltadex.android.horizoncalllibrary.transfer;

/**
 * Builds transfer requests from the fields of a transfer push.
 */
public final class TransferRequestFactory {

    private TransferRequestFactory() {
    }

    /**
     * The instruction, initiator, UDP port, call index and caller id type are part of the push
     * but nothing in this client reads them, so the request does not keep them.
     */
    public static TransferRequest create(byte instruction, long initiatorUserExt, String voipServer,
                                         short tcpPort, short udpPort, byte callIndex,
                                         long conversationId, byte callerIdType, long callerId,
                                         byte quality, long numberDialled, byte callRole) {
        return new TransferRequest(voipServer, tcpPort, conversationId, callerId, quality,
                numberDialled, callRole);
    }
}
