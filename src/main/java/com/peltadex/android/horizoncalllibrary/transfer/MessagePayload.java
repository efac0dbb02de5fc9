/*
 * Holds one pushed message. The recipient and sender exts and the ids are fixed at construction.
 * The text, its declared length, a protocol header and a received date are filled or replaced
 * afterwards through setters. VoipRegistrationTask reads the exts, the text bytes and the date to
 * save the message.
 */
package com.peltadex.android.horizoncalllibrary.transfer;

import com.peltadex.android.horizoncalllibrary.account.ProtocolHeader;

import java.nio.charset.StandardCharsets;

/**
 * A message as it arrives in a push: who sent it to whom, its ids, and its text.
 */
public class MessagePayload {

    private final long recipientUserExt;
    private final long senderUserExt;
    private final long headerId;
    private final long messageId;
    private final long cdrToken;
    private final int senderNodeId;
    private int payloadLength;
    private String payload;
    private ProtocolHeader header;
    /**
     * Starts empty rather than null. A payload that never gets a date therefore passes
     * StringUtils.isEmpty, and VoipRegistrationTask.process stamps the current time instead.
     */
    private String receivedDate = "";

    public MessagePayload(long recipientUserExt, long senderUserExt, long headerId, long messageId,
                          long cdrToken, int senderNodeId, int payloadLength, String payload) {
        this.recipientUserExt = recipientUserExt;
        this.senderUserExt = senderUserExt;
        this.headerId = headerId;
        this.messageId = messageId;
        this.cdrToken = cdrToken;
        this.senderNodeId = senderNodeId;
        this.payloadLength = payloadLength;
        this.payload = payload;
    }

    public long getRecipientUserExt() {
        return recipientUserExt;
    }

    public long getSenderUserExt() {
        return senderUserExt;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    /**
     * The text as UTF-8 bytes (none for a missing text).
     */
    public byte[] getPayloadBytes() {
        // A null text gives an empty array, which decodes to an empty string rather than failing
        // in the UTF-8 decoder.
        return payload == null ? new byte[0] : payload.getBytes(StandardCharsets.UTF_8);
    }

    public void setPayloadLength(int payloadLength) {
        this.payloadLength = payloadLength;
    }

    public void setHeader(ProtocolHeader header) {
        this.header = header;
    }

    public String getReceivedDate() {
        return receivedDate;
    }

    public void setReceivedDate(String receivedDate) {
        this.receivedDate = receivedDate;
    }

    @Override
    public String toString() {
        // The text itself is left out; only its length appears, next to the ids, header and date.
        return "MessagePayload{recipientUserExt=" + recipientUserExt
                + ", senderUserExt=" + senderUserExt
                + ", headerId=" + headerId
                + ", messageId=" + messageId
                + ", cdrToken=" + cdrToken
                + ", senderNodeId=" + senderNodeId
                + ", payloadLength=" + payloadLength
                + ", header=" + header
                + ", receivedDate='" + receivedDate + '\''
                + '}';
    }
}
