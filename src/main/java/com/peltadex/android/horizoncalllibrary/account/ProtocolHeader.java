package com.peltadex.android.horizoncalllibrary.account;

/**
 * The 5 bytes that open every request: the 4-byte sync word, big-endian, then the instruction.
 */
public class ProtocolHeader {
    /**
     * The sync word that every request and pushed message header carries.
     */
    public static final long SYNC_WORD = 2660146828L;

    private final byte instruction;
    private final long syncWord;

    public ProtocolHeader(byte instruction, long syncWord) {
        this.instruction = instruction;
        this.syncWord = syncWord;
    }

    public byte[] getBytes() {
        return new byte[] {
                (byte) (syncWord >>> 24), (byte) (syncWord >>> 16), (byte) (syncWord >>> 8), (byte) syncWord,
                instruction };
    }
}
