package de.ixnovo.Basics;

import java.nio.charset.Charset;

/**
 * Growable byte buffer for messages and print records: {@code buf} holds the bytes,
 * {@code len} how many are used, {@code position} where a reader stands.
 */
public class B2ByteBuffer implements java.io.Serializable {
    /** Character set of the host side (German EBCDIC). */
    public static final Charset EBCDIC = Charset.forName("Cp273");
    /** Character set of the PC side. */
    public static final Charset PC = Charset.forName("Cp1252");

    public byte[] buf;
    public int len;
    public int position;

    public B2ByteBuffer() {
        this(65536);
    }

    public B2ByteBuffer(int size) {
        buf = new byte[size];
    }

    /** Empties the buffer. */
    public void init() {
        len = 0;
        position = 0;
    }

    private void ensure(int capacity) {
        if (capacity > buf.length) {
            byte[] b = new byte[Math.max(capacity, buf.length * 2)];
            System.arraycopy(buf, 0, b, 0, len);
            buf = b;
        }
    }

    public void add(byte[] bytes) {
        add(bytes, 0, bytes.length);
    }

    public void add(byte[] bytes, int offset, int length) {
        ensure(len + length);
        System.arraycopy(bytes, offset, buf, len, length);
        len += length;
    }

    /** Appends the used bytes of the other buffer. */
    public void add(B2ByteBuffer b) {
        add(b.buf, 0, b.len);
    }

    /** Appends the text in the PC character set. */
    public void add(String s) {
        add(s.getBytes(PC));
    }

    /** Appends the text in EBCDIC. */
    public void addEbcdic(String s) {
        add(s.getBytes(EBCDIC));
    }

    /** Takes over the content of another buffer; the reading position starts again. */
    public void copyFrom(B2ByteBuffer other) {
        len = 0;
        position = 0;
        add(other.buf, 0, other.len);
    }

    @Override
    public String toString() {
        return new String(buf, 0, len, PC);
    }
}
