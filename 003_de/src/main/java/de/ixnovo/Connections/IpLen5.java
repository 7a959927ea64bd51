package de.ixnovo.Connections;

import de.ixnovo.Basics.B2ByteBuffer;
import de.ixnovo.ConnectionExceptions.B2ConnectionException;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * The IpLen5 framing over TCP: each message is its length as five decimal digits, followed by
 * the message bytes. The digits are in EBCDIC when the connection's character set is "EBCDIC",
 * else in ASCII. A message of length 0 is allowed (it ends a print job).
 */
final class IpLen5 {
    static final int MAX_LENGTH = 99999;

    private IpLen5() {
    }

    static Charset charset(String name) {
        return "EBCDIC".equalsIgnoreCase(name == null ? "" : name.trim()) ? B2ByteBuffer.EBCDIC : StandardCharsets.US_ASCII;
    }

    static void write(OutputStream out, B2ByteBuffer message, Charset cs) throws Exception {
        if (message.len > MAX_LENGTH) throw new B2ConnectionException("Nachricht zu lang: " + message.len);
        out.write(String.format("%05d", message.len).getBytes(cs));
        out.write(message.buf, 0, message.len);
        out.flush();
    }

    static B2ByteBuffer read(InputStream in, Charset cs) throws Exception {
        DataInputStream din = new DataInputStream(in);
        byte[] head = new byte[5];
        try {
            din.readFully(head);
        } catch (EOFException e) {
            throw new B2ConnectionException("Verbindung vom Partner beendet");
        }
        int length;
        try {
            length = Integer.parseInt(new String(head, cs));
        } catch (NumberFormatException e) {
            throw new B2ConnectionException("ungültiger Längenvorspann: " + new String(head, cs));
        }
        byte[] data = new byte[length];
        try {
            din.readFully(data);
        } catch (IOException e) {
            throw new B2ConnectionException("Nachricht unvollständig: " + e.getMessage(), e);
        }
        B2ByteBuffer b = new B2ByteBuffer(Math.max(length, 1));
        b.add(data);
        return b;
    }

    static int timeout(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }
}
