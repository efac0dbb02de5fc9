package stubs.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A small working replacement for the VoIP server (the real one is not to be had). JDK only, one
 * file, state in memory.
 * <pre>
 *   java stubs/server/VoipServer.java PORT [EXT=HUNDREDTHS ...] [--for=SECONDS]
 * </pre>
 * Listens on the loopback address; PORT must be below 32768 (ports travel in Java shorts), 0
 * picks a free one. Stops when the process that started it is gone, or after --for seconds.
 * Tests start it in-process: {@code VoipServer.start(0, balances)}, then {@code getPort()} and
 * {@code stop()}. Prints one line per request.
 * <p>
 * Wire format: request = 4-byte sync word 0x9E8E9E8C (big-endian), instruction byte, one UTF-8
 * line of ";"-joined URL-encoded fields ending in "\n". Reply = UTF-8 lines: the ResultCode value,
 * data lines, an empty line. Instructions and field orders (the client's copy is
 * requests.Exchange; "ext" is the caller's own ext):
 * <pre>
 * 1 BALANCE    ext; sessionID; guid
 * 2 MESSAGE    ext; sessionID (recipient); to; encrypted; parts
 * 3 REGISTER   ext; sessionID; persistent; declineMessage; token type; token
 * 4 RESERVE    ext; sessionID (callee); request type (Call/Message); encrypt; persistModified; guidFolderPath; silent; message
 * 5 TASK       ext; node ext; conversation id
 * 6 TIMED_TASK ext; node ext; conversation id; to; encrypted; parts
 * 7 TIMES      ext; kind; id; id; ...
 * </pre>
 * How each is answered from the state:
 * <ul>
 * <li>BALANCE: data = the caller's account balance in hundredths as given on the command line;
 * an ext without an account gets -11 (no credit). A balance is reported as given, so an account
 * given as EXT=-24 (post-paid credit expired) or EXT=-25 (daily limit exceeded) reports that code.
 * <li>REGISTER: ext -> (token, time now); token type None registers with an empty token. Error
 * for ext &lt;= 0.
 * <li>MESSAGE: kept for the recipient when it is known (registered or with an account), data =
 * the messages held for it; else NotAvailable.
 * <li>RESERVE for a message: caller and callee join one conversation, data = its id;
 * NotAvailable for an unknown callee.
 * <li>RESERVE for a call: reply OK, then the result line: NotAvailable (callee not registered),
 * Busy (callee already in a call reservation), Reserved (registered with a push token: the
 * server rings it and it answers). A callee registered without a token cannot be rung, so no
 * answer comes and the caller gives up after its RingingTimeout (Cancel). Reserved and
 * unanswered reservations hold the callee until the caller sends an empty line (acknowledged with
 * a reply) or closes the connection.
 * <li>TASK / TIMED_TASK: caller and node ext join the conversation of that id (Error for an id
 * &lt;= 0, NotAvailable for an unknown node ext), data = its members; TIMED_TASK also keeps the
 * message there, data = the messages in the conversation.
 * <li>TIMES kind 0: one line per id, its last registration time (ms), 0 if none; other kinds
 * Error.
 * </ul>
 */
public final class VoipServer {
    static final long SYNC_WORD = 0x9E8E9E8CL;
    static final int BALANCE = 1, MESSAGE = 2, REGISTER = 3, RESERVE = 4, TASK = 5, TIMED_TASK = 6, TIMES = 7;
    static final String[] NAMES = { "?", "BALANCE", "MESSAGE", "REGISTER", "RESERVE", "TASK", "TIMED_TASK", "TIMES" };
    /** ResultCode values used here (the client's requests.ResultCode). */
    static final int OK = 0, ERROR = 1, NOT_AVAILABLE = 5;
    static final long NO_CREDIT = -11;

    private static final class Registration {
        final String token;
        final long time;
        final boolean persistent, declineMessage;

        Registration(String token, long time, boolean persistent, boolean declineMessage) {
            this.token = token;
            this.time = time;
            this.persistent = persistent;
            this.declineMessage = declineMessage;
        }
    }

    private static final class StoredMessage {
        final long from, to, conversation;
        final boolean encrypted;
        final String parts;

        StoredMessage(long from, long to, long conversation, boolean encrypted, String parts) {
            this.from = from;
            this.to = to;
            this.conversation = conversation;
            this.encrypted = encrypted;
            this.parts = parts;
        }
    }

    private final ServerSocket listener;
    private final Map<Long, Long> balances;
    private final Map<Long, Registration> registrations = new HashMap<>();
    private final List<StoredMessage> messages = new ArrayList<>();
    private final Map<Long, Set<Long>> conversations = new HashMap<>();
    /** Callees of call reservations that are reserved or still ringing. */
    private final Set<Long> engaged = new HashSet<>();
    private final Set<Socket> open = ConcurrentHashMap.newKeySet();
    private long lastConversation;

    private VoipServer(ServerSocket listener, Map<Long, Long> balances) {
        this.listener = listener;
        this.balances = balances;
    }

    /** Starts serving on the loopback address; port 0 picks a free port below 32768. */
    public static VoipServer start(int port, Map<Long, Long> balances) throws IOException {
        if (port < 0 || port >= 32768) {
            throw new IllegalArgumentException("port must be below 32768: " + port);
        }
        ServerSocket listener = port != 0 ? bind(port) : null;
        Random random = new Random();
        for (int attempt = 1; listener == null; attempt++) {
            try {
                listener = bind(20000 + random.nextInt(12768));
            } catch (IOException e) {
                if (attempt == 50) throw e;
            }
        }
        final VoipServer server = new VoipServer(listener, new HashMap<>(balances));
        Thread acceptor = new Thread(server::acceptLoop, "VoipServer-" + listener.getLocalPort());
        acceptor.setDaemon(true);
        acceptor.start();
        return server;
    }

    private static ServerSocket bind(int port) throws IOException {
        ServerSocket socket = new ServerSocket();
        socket.setReuseAddress(true);
        try {
            socket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        } catch (IOException e) {
            socket.close();
            throw e;
        }
        return socket;
    }

    /** The parts ("type:base64" joined by ",") of each message kept for the recipient, in order. */
    public synchronized List<String> partsFor(long recipient) {
        List<String> parts = new ArrayList<>();
        for (StoredMessage message : messages) {
            if (message.to == recipient) {
                parts.add(message.parts);
            }
        }
        return parts;
    }

    public int getPort() {
        return listener.getLocalPort();
    }

    /** Stops listening and drops every open connection. */
    public void stop() {
        try {
            listener.close();
        } catch (IOException e) {
            // closing anyway
        }
        for (Socket socket : open) {
            try {
                socket.close();
            } catch (IOException e) {
                // closing anyway
            }
        }
    }

    private void acceptLoop() {
        while (!listener.isClosed()) {
            try {
                final Socket socket = listener.accept();
                open.add(socket);
                Thread worker = new Thread(() -> serve(socket), "VoipServer-client");
                worker.setDaemon(true);
                worker.start();
            } catch (IOException e) {
                // listener closed
            }
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            InputStream in = s.getInputStream();
            OutputStream out = s.getOutputStream();
            byte[] header = in.readNBytes(5);
            if (header.length < 5) {
                return;
            }
            long sync = ((header[0] & 0xFFL) << 24) | ((header[1] & 0xFFL) << 16) | ((header[2] & 0xFFL) << 8) | (header[3] & 0xFFL);
            if (sync != SYNC_WORD) {
                log("bad sync word " + Long.toHexString(sync) + ", connection dropped");
                return;
            }
            int instruction = header[4];
            String line = readLine(in);
            if (line == null) {
                return;
            }
            String[] fields = line.split(";", -1);
            for (int i = 0; i < fields.length; i++) {
                fields[i] = URLDecoder.decode(fields[i], StandardCharsets.UTF_8);
            }
            String request = (instruction > 0 && instruction < NAMES.length ? NAMES[instruction] : "instruction " + instruction)
                    + " " + String.join(";", fields);
            if (instruction == RESERVE && fields.length > 2 && "Call".equals(fields[2])) {
                reserveCall(request, fields, in, out);
                return;
            }
            List<String> data = new ArrayList<>();
            int code;
            try {
                code = answer(instruction, fields, data);
            } catch (RuntimeException e) {
                code = ERROR;
                data.clear();
            }
            reply(out, code, data);
            log(request + " -> " + code + (data.isEmpty() ? "" : " " + String.join(",", data)));
        } catch (IOException e) {
            // the client went away
        } finally {
            open.remove(socket);
        }
    }

    /** Answers every instruction but a call reservation; fills data, returns the ResultCode value. */
    private synchronized int answer(int instruction, String[] f, List<String> data) {
        long ext = Long.parseLong(f[0]);
        switch (instruction) {
            case BALANCE: {
                Long balance = balances.get(ext);
                data.add(String.valueOf(balance == null ? NO_CREDIT : balance));
                return OK;
            }
            case REGISTER: {
                if (ext <= 0) {
                    return ERROR;
                }
                registrations.put(ext, new Registration(f[5], System.currentTimeMillis(),
                        Boolean.parseBoolean(f[2]), Boolean.parseBoolean(f[3])));
                return OK;
            }
            case MESSAGE: {
                long recipient = Long.parseLong(f[1]);
                if (!known(recipient)) {
                    return NOT_AVAILABLE;
                }
                messages.add(new StoredMessage(ext, recipient, 0, Boolean.parseBoolean(f[3]), f[4]));
                data.add(String.valueOf(messages.stream().filter(m -> m.to == recipient).count()));
                return OK;
            }
            case RESERVE: {
                long callee = Long.parseLong(f[1]);
                if (!known(callee)) {
                    return NOT_AVAILABLE;
                }
                long conversation = conversations.entrySet().stream()
                        .filter(e -> e.getValue().contains(ext) && e.getValue().contains(callee))
                        .map(Map.Entry::getKey).findFirst().orElseGet(() -> ++lastConversation);
                join(conversation, ext, callee);
                data.add(String.valueOf(conversation));
                return OK;
            }
            case TASK:
            case TIMED_TASK: {
                long node = Long.parseLong(f[1]);
                long conversation = Long.parseLong(f[2]);
                if (conversation <= 0) {
                    return ERROR;
                }
                if (!known(node)) {
                    return NOT_AVAILABLE;
                }
                join(conversation, ext, node);
                if (instruction == TASK) {
                    data.add(String.valueOf(conversations.get(conversation).size()));
                } else {
                    messages.add(new StoredMessage(ext, node, conversation, Boolean.parseBoolean(f[4]), f[5]));
                    data.add(String.valueOf(messages.stream().filter(m -> m.conversation == conversation).count()));
                }
                return OK;
            }
            case TIMES: {
                if (Integer.parseInt(f[1]) != 0) {
                    return ERROR;
                }
                for (int i = 2; i < f.length; i++) {
                    Registration registration = registrations.get(Long.parseLong(f[i]));
                    data.add(String.valueOf(registration == null ? 0 : registration.time));
                }
                return OK;
            }
            default:
                return ERROR;
        }
    }

    /** A call reservation: reply, result line, then hold the callee while it is reserved or ringing. */
    private void reserveCall(String request, String[] f, InputStream in, OutputStream out) throws IOException {
        long callee;
        try {
            callee = Long.parseLong(f[1]);
        } catch (RuntimeException e) {
            reply(out, ERROR, Collections.emptyList());
            log(request + " -> " + ERROR);
            return;
        }
        String result;
        boolean hold;
        synchronized (this) {
            Registration registration = registrations.get(callee);
            if (registration == null) {
                result = "NotAvailable";
            } else if (engaged.contains(callee)) {
                result = "Busy";
            } else {
                engaged.add(callee);
                // without a push token the callee cannot be rung: no answer
                result = registration.token.isEmpty() ? null : "Reserved";
            }
            hold = result == null || result.equals("Reserved");
        }
        reply(out, OK, Collections.emptyList());
        if (result != null) {
            out.write((result + "\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
        }
        log(request + " -> " + OK + " " + (result == null ? "ringing, no answer" : result));
        if (hold) {
            String end = null;
            try {
                end = readLine(in);
            } catch (IOException e) {
                // the caller went away
            }
            synchronized (this) {
                engaged.remove(callee);
            }
            log("RESERVE " + callee + " released");
            if (end != null) {
                reply(out, OK, Collections.emptyList());
            }
        }
    }

    private boolean known(long ext) {
        return registrations.containsKey(ext) || balances.containsKey(ext);
    }

    private void join(long conversation, long a, long b) {
        conversations.computeIfAbsent(conversation, id -> new LinkedHashSet<>()).addAll(List.of(a, b));
        lastConversation = Math.max(lastConversation, conversation);
    }

    private static void reply(OutputStream out, int code, List<String> data) throws IOException {
        StringBuilder reply = new StringBuilder().append(code).append('\n');
        for (String line : data) {
            reply.append(line).append('\n');
        }
        out.write(reply.append('\n').toString().getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    /** One UTF-8 line without its "\n"; null when the stream ends before any byte. */
    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1 && b != '\n') {
            line.write(b);
        }
        return b == -1 && line.size() == 0 ? null : line.toString(StandardCharsets.UTF_8);
    }

    private static void log(String line) {
        System.out.println("VoipServer: " + line);
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("usage: java stubs/server/VoipServer.java PORT [EXT=HUNDREDTHS ...] [--for=SECONDS]");
            System.exit(2);
        }
        Map<Long, Long> balances = new HashMap<>();
        long runMillis = 0;
        for (int i = 1; i < args.length; i++) {
            if (args[i].startsWith("--for=")) {
                runMillis = Long.parseLong(args[i].substring(6)) * 1000;
            } else {
                int eq = args[i].indexOf('=');
                balances.put(Long.parseLong(args[i].substring(0, eq)), Long.parseLong(args[i].substring(eq + 1)));
            }
        }
        VoipServer server = start(Integer.parseInt(args[0]), balances);
        log("listening on " + server.listener.getInetAddress().getHostAddress() + ":" + server.getPort()
                + ", accounts " + balances);
        Optional<ProcessHandle> parent = ProcessHandle.current().parent();
        long deadline = runMillis > 0 ? System.currentTimeMillis() + runMillis : Long.MAX_VALUE;
        while (System.currentTimeMillis() < deadline && parent.map(ProcessHandle::isAlive).orElse(true)) {
            Thread.sleep(200);
        }
        log("stopping");
        server.stop();
    }
}
