/*
 * Holds a binary value of variable length and moves it between the wire, a Base64 text form and a
 * database blob. The setters, the wire reader, copyFrom, clone and init all end in
 * setByteContent(byte[], int), which puts a new buffer into myContent, so a reader of getContent
 * gets the buffer that is current at that moment. On the wire the used length comes first as 10
 * zero-padded digits, then exactly that many bytes.
 */
package de.ixnovo.DataItems;

import de.ixnovo.Basics.B2ByteBuffer;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;

/**
 * Binary field of variable length (e.g. a photo or a block of a file), held in {@link #myContent}
 * ({@code len} bytes used). On the wire: the length as 10 digits, then the bytes. In the
 * database: a blob.
 */
public class B2DataElementByteBufferItem extends B2DataElementItem {

    private static final long serialVersionUID = 1L;

    public B2ByteBuffer myContent = new B2ByteBuffer(1);

    public B2DataElementByteBufferItem() {
        super(0);
    }

    /** A copy of the used bytes. */
    public byte[] getByteContent() {
        return Arrays.copyOf(myContent.buf, myContent.len);
    }

    public void setByteContent(byte[] b) {
        // A null array becomes empty content; a SQL NULL read in fromDbValue ends up empty this
        // way.
        setByteContent(b == null ? new byte[0] : b, b == null ? 0 : b.length);
    }

    /** Takes the first {@code len} bytes. */
    public void setByteContent(byte[] b, int len) {
        // The capacity is never below 1, even for empty content, as with the initial buffer.
        myContent = new B2ByteBuffer(Math.max(1, len));
        myContent.add(b, 0, len);
    }

    public B2ByteBuffer getContent() {
        return myContent;
    }

    public void setContent(B2ByteBuffer b) {
        setByteContent(b == null ? null : b.buf, b == null ? 0 : b.len);
    }

    @Override
    public int extLen() {
        return 10 + myContent.len;
    }

    @Override
    public int intLen() {
        return myContent.len;
    }

    @Override
    public void liesDich(B2ByteBuffer b) {
        // The 10-digit length is read in the PC character set and trimmed, and a non-numeric
        // header makes parseInt throw; e.g. header 0000000005 with five bytes behind it advances
        // position by 15.
        int n = Integer.parseInt(new String(b.buf, b.position, 10, B2ByteBuffer.PC).trim());
        b.position += 10;
        setByteContent(Arrays.copyOfRange(b.buf, b.position, b.position + n), n);
        b.position += n;
    }

    @Override
    public void schreibDich(B2ByteBuffer b) {
        b.add(String.format("%010d", myContent.len));
        b.add(myContent.buf, 0, myContent.len);
    }

    @Override
    public void copyFrom(B2DataItem d) {
        if (d instanceof B2DataElementByteBufferItem o) setByteContent(o.myContent.buf, o.myContent.len);
    }

    @Override
    public B2DataElementItem clone() {
        B2DataElementByteBufferItem c = (B2DataElementByteBufferItem) super.clone();
        // super.clone leaves the copy sharing myContent with the original, and replacing it gives
        // the clone its own buffer object.
        c.setByteContent(myContent.buf, myContent.len);
        return c;
    }

    @Override
    public String toInternalString() {
        return java.util.Base64.getEncoder().encodeToString(getByteContent());
    }

    @Override
    public void fromInternalString(String s) {
        setByteContent(s == null || s.isBlank() ? new byte[0] : java.util.Base64.getDecoder().decode(s.trim()));
    }

    @Override
    public Object toDbValue() {
        return getByteContent();
    }

    @Override
    public void fromDbValue(ResultSet rs, int column) throws SQLException {
        setByteContent(rs.getBytes(column));
    }

    @Override
    public boolean isContentEmpty() {
        return myContent.len == 0;
    }

    @Override
    public void init() {
        setByteContent(new byte[0]);
    }
}
