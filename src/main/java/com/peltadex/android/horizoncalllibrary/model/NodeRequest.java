package com.peltadex.android.horizoncalllibrary.model;

/**
 * A node route: the ext of the other party, the node's server and port, and the conversation
 * held there.
 */
public class NodeRequest {
    private final long ext;
    private final String server;
    private final long conversationId;
    private final short port;

    public NodeRequest(long ext, String server, long conversationId, short port) {
        this.ext = ext;
        this.server = server;
        this.conversationId = conversationId;
        this.port = port;
    }

    public long getExt() {
        return ext;
    }

    public String getServer() {
        return server;
    }

    public long getConversationId() {
        return conversationId;
    }

    public short getPort() {
        return port;
    }

    /** The fields ";"-joined: ext;server;conversationId;port. */
    @Override
    public String toString() {
        return ext + ";" + server + ";" + conversationId + ";" + port;
    }
}
