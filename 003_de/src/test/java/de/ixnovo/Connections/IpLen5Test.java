/*
 * Tests a TCP exchange in which every message carries a five-digit EBCDIC length header. The echo
 * helper runs a server on a background future. It listens, clones the listener into a
 * B2ConnectionServer for the connection, and answers each message with "OK" plus that message
 * until an empty one arrives. The tests drive it through a B2IpLen5Client, through a client that
 * retries until the server is up, and through a raw socket that checks the bytes on the wire. The
 * last test checks that a non-numeric header fails with B2ConnectionException.
 */
package de.ixnovo.Connections;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import de.ixnovo.Basics.B2ByteBuffer;
import de.ixnovo.ConnectionExceptions.B2ConnectionException;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.CompletableFuture;

import org.junit.jupiter.api.Test;

class IpLen5Test {

    private static B2IpLen5Server listener() {
        B2IpLen5Server listener = new B2IpLen5Server();
        // The listener is given port "0", so tests read the real port from getLocalPort once it is
        // no longer 0.
        listener.setConnectionParms(new String[]{"IpLen5", "10000", " ", "0", "EBCDIC"});
        return listener;
    }

    /** Echo server for one connection: answers every message with "OK" and the message. */
    private static CompletableFuture<Void> echo(B2IpLen5Server listener) {
        return CompletableFuture.runAsync(() -> {
            try {
                listener.listen();
                B2ConnectionServer server = (B2ConnectionServer) listener.clone();
                B2ByteBuffer in;
                // A do-while, so the closing empty message is still answered (with "OK" alone)
                // before the loop ends.
                do {
                    in = server.receive();
                    B2ByteBuffer out = new B2ByteBuffer();
                    out.addEbcdic("OK");
                    out.add(in.buf, 0, in.len);
                    server.send(out);
                } while (in.len > 0);
                server.close();
            } catch (Exception e) {
                // Wrapping the checked exception makes done.get() rethrow it, so a server failure
                // fails the test.
                throw new RuntimeException(e);
            }
        });
    }

    @Test
    void clientAndServerExchangeMessagesWithEbcdicLengthHeaders() throws Exception {
        B2IpLen5Server listener = listener();
        CompletableFuture<Void> done = echo(listener);
        while (listener.getLocalPort() == 0) Thread.sleep(10);

        // The port is only known after the loop above sees a non-zero getLocalPort.
        B2IpLen5Client client = new B2IpLen5Client();
        client.setConnectionParms(new String[]{"IpLen5", "10000", " ", "localhost:" + listener.getLocalPort(), "EBCDIC"});
        B2ByteBuffer msg = new B2ByteBuffer();
        msg.addEbcdic("00006DLayout");
        B2ByteBuffer answer = client.converse(msg);
        // Cp273 is the German EBCDIC code page, the encoding addEbcdic is expected to have used.
        assertEquals("OK00006DLayout", new String(answer.buf, 0, answer.len, "Cp273"));
        // An emptied message ends the server's loop; the reply is then "OK" alone.
        msg.init();
        answer = client.converse(msg);
        assertEquals("OK", new String(answer.buf, 0, answer.len, "Cp273"));
        client.close();
        done.get();
        listener.close();
    }

    @Test
    void aClientWhoseServerWasDownConnectsOnceItIsUp() throws Exception {
        int port;
        // Opening and closing a ServerSocket on port 0 yields a port where nothing listens, so the
        // first converse must fail with ConnectException.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        B2IpLen5Client client = new B2IpLen5Client();
        client.setConnectionParms(new String[]{"IpLen5", "10000", " ", "localhost:" + port, "EBCDIC"});
        B2ByteBuffer msg = new B2ByteBuffer();
        msg.addEbcdic("Layout");
        assertThrows(ConnectException.class, () -> client.converse(msg));

        B2IpLen5Server listener = new B2IpLen5Server();
        listener.setConnectionParms(new String[]{"IpLen5", "10000", " ", "" + port, "EBCDIC"});
        CompletableFuture<Void> done = echo(listener);
        B2ByteBuffer answer = null;
        // Retries every 20 ms, at most 200 times (about 4 s), until the listener accepts.
        for (int i = 0; answer == null && i < 200; i++) {
            try {
                answer = client.converse(msg);
            } catch (ConnectException notYetListening) {
                Thread.sleep(20);
            }
        }
        // If every attempt failed, answer is still null and this line throws, failing the test.
        assertEquals("OKLayout", new String(answer.buf, 0, answer.len, "Cp273"));
        msg.init();
        // The empty message stops the echo loop so done.get() can return.
        client.converse(msg);
        client.close();
        done.get();
        listener.close();
    }

    @Test
    void lengthIsSentAsFiveEbcdicDigitsBeforeTheData() throws Exception {
        B2IpLen5Server listener = listener();
        CompletableFuture<Void> done = echo(listener);
        while (listener.getLocalPort() == 0) Thread.sleep(10);
        try (Socket s = new Socket("localhost", listener.getLocalPort())) {
            OutputStream out = s.getOutputStream();
            // "00003" frames the 3 bytes "ABC"; "00000" then sends the empty message that ends the
            // server loop.
            out.write("00003ABC".getBytes("Cp273"));
            out.write("00000".getBytes("Cp273"));
            InputStream in = s.getInputStream();
            byte[] head = in.readNBytes(5);
            // The reply "OKABC" is 2 + 3 = 5 bytes, so its header reads "00005".
            assertArrayEquals("00005".getBytes("Cp273"), head);
            assertEquals("OKABC", new String(in.readNBytes(5), "Cp273"));
            assertEquals("00002OK", new String(in.readNBytes(7), "Cp273"));
        }
        done.get();
        listener.close();
    }

    @Test
    void aHeaderThatIsNoNumberIsAConnectionError() throws Exception {
        B2IpLen5Server listener = listener();
        CompletableFuture<Exception> received = CompletableFuture.supplyAsync(() -> {
            try {
                listener.listen();
                ((B2ConnectionServer) listener.clone()).receive();
                // A successful receive returns null, and e.getClass() would then throw and fail
                // the test.
                return null;
            } catch (Exception e) {
                return e;
            }
        });
        while (listener.getLocalPort() == 0) Thread.sleep(10);
        try (Socket s = new Socket("localhost", listener.getLocalPort())) {
            // "12a45" is not a number, so receive must reject the header instead of reading "xyz".
            s.getOutputStream().write("12a45xyz".getBytes("Cp273"));
            Exception e = received.get();
            assertEquals(B2ConnectionException.class, e.getClass());
        }
        listener.close();
    }
}
