package com.peltadex.android.horizoncalllibrary.requests;

import com.peltadex.android.horizoncalllibrary.PreferenceStore;
import com.peltadex.android.horizoncalllibrary.RequestType;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.account.ProtocolHeader;
import com.peltadex.android.horizoncalllibrary.messaging.Message;
import com.peltadex.android.horizoncalllibrary.messaging.MessagePart;
import com.peltadex.android.horizoncalllibrary.messaging.PushTokenType;
import com.peltadex.android.horizoncalllibrary.model.NodeRequest;
import com.peltadex.android.horizoncalllibrary.net.TcpSocket;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * The one exchange every request has with the VoIP server (or the node a NodeRequest names).
 * Request: the 5 bytes of ProtocolHeader(instruction, SYNC_WORD), then one UTF-8 line of
 * ";"-joined fields (each URL-encoded, null sent as "") ending in "\n". Reply: UTF-8 lines, the
 * first starting with the ResultCode value, then data lines, then an empty line. A call
 * reservation later gets one more line, the ReserveResult name; the client ends a reservation by
 * sending an empty line on its connection, which the server acknowledges with a reply.
 * <p>
 * Instruction numbers and field orders live here only (the server replacement keeps its copy):
 * <pre>
 * 1 BALANCE    ext; sessionID; guid                                   data: balance in hundredths or a negative credit code
 * 2 MESSAGE    ext; sessionID (recipient); to; encrypted; parts       data: messages held for the recipient
 * 3 REGISTER   ext; sessionID; persistent; declineMessage; token type; token
 * 4 RESERVE    ext; sessionID (callee); request type; encrypt; persistModified; guidFolderPath; silent; message
 * 5 TASK       ext; node ext; conversation id                         data: members of the conversation
 * 6 TIMED_TASK ext; node ext; conversation id; to; encrypted; parts   data: messages in the conversation
 * 7 TIMES      ext; kind (0: last registration); id; id; ...          data: one time per id (ms, 0 if none)
 * </pre>
 * ext is the caller's own ext (SettingKey.UserExt); parts are "type:base64" joined by ",".
 */
final class Exchange {
    static final byte BALANCE = 1;
    static final byte MESSAGE = 2;
    static final byte REGISTER = 3;
    static final byte RESERVE = 4;
    static final byte TASK = 5;
    static final byte TIMED_TASK = 6;
    static final byte TIMES = 7;

    private static final String logTag = Exchange.class.getName();

    private Exchange() {
    }

    static Response balance(long sessionID, String guid) {
        return run(BALANCE, TcpSocket.readTimeout, ownExt(), sessionID, guid);
    }

    static Response message(long sessionID, Message msg, long timeout) {
        return run(MESSAGE, toMillis(timeout), ownExt(), sessionID, msg.getTo(), msg.isEncrypted(), parts(msg));
    }

    static Response register(long sessionID, boolean persistent, boolean declineMessage, PushTokenType type, String token) {
        return run(REGISTER, TcpSocket.readTimeout, ownExt(), sessionID, persistent, declineMessage, type, token);
    }

    /** Sends a reservation on an open server connection and reads the reply. */
    static Response reserve(TcpSocket socket, long sessionID, RequestType type, boolean encrypt, boolean persistModified,
            String guidFolderPath, boolean silent, String message) throws IOException {
        return exchange(socket, RESERVE, TcpSocket.readTimeout, ownExt(), sessionID, type, encrypt, persistModified,
                guidFolderPath, silent, message);
    }

    /** A task at the node the request names; with a message when msg is not null. */
    static Response task(NodeRequest node, Message msg, long timeout) {
        TcpSocket socket = null;
        try {
            socket = new TcpSocket(node.getServer(), node.getPort(), TcpSocket.connectTimeout);
            if (msg == null) {
                return exchange(socket, TASK, toMillis(timeout), ownExt(), node.getExt(), node.getConversationId());
            }
            return exchange(socket, TIMED_TASK, toMillis(timeout), ownExt(), node.getExt(), node.getConversationId(),
                    msg.getTo(), msg.isEncrypted(), parts(msg));
        } catch (Exception e) {
            Session.logError(logTag, "Task at " + node, e);
            return Response.error();
        } finally {
            if (socket != null) socket.close();
        }
    }

    static Response times(int kind, Long[] ids) {
        Object[] fields = new Object[ids.length + 2];
        fields[0] = ownExt();
        fields[1] = kind;
        System.arraycopy(ids, 0, fields, 2, ids.length);
        return run(TIMES, TcpSocket.readTimeout, fields);
    }

    /** Connects to the server of the settings (primary, failover, base port). */
    static TcpSocket openServer() throws IOException {
        return new TcpSocket(PreferenceStore.getString(SettingKey.ServerIP),
                PreferenceStore.getString(SettingKey.ServerIPFailover), PreferenceStore.getInt(SettingKey.BasePort));
    }

    /** One exchange on a new server connection; Error when it fails before a reply. */
    private static Response run(byte instruction, int timeout, Object... fields) {
        TcpSocket socket = null;
        try {
            socket = openServer();
            return exchange(socket, instruction, timeout, fields);
        } catch (Exception e) {
            Session.logError(logTag, "Request " + instruction, e);
            return Response.error();
        } finally {
            if (socket != null) socket.close();
        }
    }

    /** The shared routine: header and field line out, reply in. */
    static Response exchange(TcpSocket socket, byte instruction, int timeout, Object... fields) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int i = 0; i < fields.length; i++) {
            if (i > 0) line.append(';');
            line.append(URLEncoder.encode(fields[i] == null ? "" : String.valueOf(fields[i]), "UTF-8"));
        }
        line.append('\n');
        byte[] header = new ProtocolHeader(instruction, ProtocolHeader.SYNC_WORD).getBytes();
        byte[] body = line.toString().getBytes("UTF-8");
        byte[] request = new byte[header.length + body.length];
        System.arraycopy(header, 0, request, 0, header.length);
        System.arraycopy(body, 0, request, header.length, body.length);
        socket.sendBytes(request);
        return readReply(socket, timeout);
    }

    static Response readReply(TcpSocket socket, int timeout) throws IOException {
        String first = readLine(socket, timeout, new ByteArrayOutputStream());
        if (first == null) {
            throw new EOFException("Connection closed before a reply");
        }
        int end = 0;
        while (end < first.length() && (Character.isDigit(first.charAt(end)) || (end == 0 && first.charAt(0) == '-'))) {
            end++;
        }
        ResultCode code = ResultCode.fromValue(Integer.parseInt(first.substring(0, end)));
        List<String> lines = new ArrayList<String>();
        String line;
        while ((line = readLine(socket, timeout, new ByteArrayOutputStream())) != null && !line.isEmpty()) {
            lines.add(line);
        }
        return new Response(code == null ? ResultCode.Error : code, lines);
    }

    /**
     * Reads one UTF-8 line (without its "\n") into partial, which keeps what was read when a
     * timeout interrupts, so the caller can go on reading. Null when the stream ends first.
     */
    static String readLine(TcpSocket socket, int timeout, ByteArrayOutputStream partial) throws IOException {
        while (true) {
            int b;
            try {
                b = socket.readByte(timeout, true) & 0xFF;
            } catch (EOFException e) {
                return null;
            }
            if (b == '\n') {
                String line = partial.toString("UTF-8");
                partial.reset();
                return line;
            }
            partial.write(b);
        }
    }

    private static long ownExt() {
        return PreferenceStore.getLong(SettingKey.UserExt);
    }

    private static int toMillis(long timeout) {
        return (int) Math.max(0, Math.min(timeout, Integer.MAX_VALUE));
    }

    private static String parts(Message msg) {
        StringBuilder parts = new StringBuilder();
        for (MessagePart part : msg.getParts()) {
            if (parts.length() > 0) parts.append(',');
            byte[] data = part.getData() == null ? new byte[0] : part.getData();
            parts.append(part.getType()).append(':').append(Base64.encodeToString(data, Base64.NO_WRAP));
        }
        return parts.toString();
    }
}
