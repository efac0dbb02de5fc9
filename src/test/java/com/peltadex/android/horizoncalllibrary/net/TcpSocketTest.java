/*
 * Checks TcpSocket against an in-process VoipServer on a free loopback port that holds one
 * account, ext 100, with 1250 hundredths. setUp gives each test a fresh server, and tearDown stops
 * it. The tests cover three things: failover from an unreachable primary host to the loopback one,
 * a full BALANCE exchange with its padded byte counts, and the per-block overhead arithmetic on
 * its own.
 */
package com.peltadex.android.horizoncalllibrary.net;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.peltadex.android.horizoncalllibrary.account.ProtocolHeader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.EOFException;
import java.net.ConnectException;
import java.util.Collections;

import stubs.server.VoipServer;

/** TcpSocket against the VoIP server replacement, which listens on 127.0.0.1 only. */
@RunWith(RobolectricTestRunner.class)
public class TcpSocketTest {
    private VoipServer server;
    private int port;

    @Before
    public void setUp() throws Exception {
        server = VoipServer.start(0, Collections.singletonMap(100L, 1250L));
        port = server.getPort();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void connectRetriesThePrimaryThenFailsOver() throws Exception {
        long start = System.currentTimeMillis();
        TcpSocket socket = new TcpSocket("127.0.0.2", "127.0.0.1", port);
        assertTrue(System.currentTimeMillis() - start >= 1500); // two retries and the failover, 500 ms apart
        assertTrue(socket.isConnected());
        assertEquals("127.0.0.1", socket.address.getAddress().getHostAddress());
        socket.close();

        server.stop();
        // Once the server has stopped, both hosts refuse the connection, so the constructor gives
        // up with a ConnectException.
        assertThrows(ConnectException.class, () -> new TcpSocket("127.0.0.2", "127.0.0.1", port));
    }

    @Test
    public void sendAndReadCountBytesIntoThePaddedSizes() throws Exception {
        TcpSocket socket = new TcpSocket("127.0.0.1", port, 2000);
        socket.sendBytes(new ProtocolHeader((byte) 1, ProtocolHeader.SYNC_WORD).getBytes());
        socket.sendBytes("100;0;guid\n".getBytes(UTF_8)); // a balance request: 16 bytes written
        byte[] buffer = new byte[64];
        int read = socket.readBytes(buffer, buffer.length, 2000); // the server closes after its reply
        // The server closes the socket as soon as it has replied, so a further read reaches the
        // end of the stream.
        assertThrows(EOFException.class, () -> socket.readByte(2000, true));
        socket.close();

        assertEquals("0\n1250\n\n", new String(buffer, 0, read, UTF_8));
        // The reply "0\n1250\n\n" is 8 bytes, and 8 plus one block's 40 gives 48.
        assertEquals(TcpSocket.withOverhead(8), socket.getReadPaddedSize());
        // The 5-byte header and the 11-byte line make 16 bytes, and one block brings that to 56,
        // plus 460 gives 516.
        assertEquals(TcpSocket.withHeaderOverhead(16), socket.getWritePaddedSize());
        assertEquals(48 + 516, socket.getTotalPaddedSize());
    }

    @Test
    public void overheadAddsFortyPerStartedBlockAndHeaderFourHundredSixty() {
        assertEquals(40, TcpSocket.withOverhead(0));
        // Blocks count as n / 1360 + 1, so 1359 bytes pay for one block and 1360 pay for two,
        // while 3000 pays for three, which is 120.
        assertEquals(1399, TcpSocket.withOverhead(1359));
        assertEquals(1440, TcpSocket.withOverhead(1360));
        assertEquals(3120, TcpSocket.withOverhead(3000));
        assertEquals(3580, TcpSocket.withHeaderOverhead(3000));
    }
}
