package de.ixnovo.DataItems;

import de.ixnovo.Basics.B2ByteBuffer;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

/**
 * A single field of fixed length. Its content has three string forms: the internal form (fixed
 * length, as on the wire), the external form (what a user reads and types) and the compare form
 * (sorts like the content). On the wire it takes {@link #extLen()} characters of the PC
 * character set; the external form keeps that width too (texts and keys blank-padded, numbers
 * right-aligned; a date is dd.MM.yyyy), so external forms put one after another can be split again
 * by the fields' lengths.
 */
public abstract class B2DataElementItem extends B2DataItem {

    private static final long serialVersionUID = 1L;

    protected int len;
    /** Field attribute, e.g. 'X' marks a field in error. */
    public char myFAttribut = ' ';
    /** Protection attribute. */
    protected char pAttribut = ' ';
    protected int dbNativeType;
    protected boolean dbTrimStrings = true;
    protected boolean dbNullIfEmpty;
    /** With attributes, the field attribute byte precedes the content on the wire. */
    protected boolean withAttributes;

    protected B2DataElementItem(int len) {
        this.len = len;
    }

    @Override
    public int extLen() {
        return len;
    }

    @Override
    public int intLen() {
        return len;
    }

    public abstract String toInternalString();

    public abstract void fromInternalString(String s);

    public String toExternalString() {
        return toInternalString();
    }

    public void fromExternalString(String s) {
        fromInternalString(s == null ? "" : s);
    }

    public String toCompareString() {
        return toInternalString();
    }

    public void fromCompareString(String s) {
        fromInternalString(s);
    }

    @Override
    public String toString() {
        return toInternalString();
    }

    /** The format of the value in the database; only dates have one (see B2DataElementDateItem). */
    public void setDBExternalFormat(String format) {
    }

    @Override
    public boolean isContentEqual(B2DataItem other) {
        return other instanceof B2DataElementItem e && toCompareString().equals(e.toCompareString());
    }

    public char getFAttribut() {
        return myFAttribut;
    }

    public void setFAttribut(char c) {
        myFAttribut = c;
    }

    public char getPAttribut() {
        return pAttribut;
    }

    public void setPAttribut(char c) {
        pAttribut = c;
    }

    @Override
    public void copyFrom(B2DataItem d) {
        if (d instanceof B2DataElementItem e) fromInternalString(e.toInternalString());
    }

    public void setWithAttributes(boolean withAttributes) {
        this.withAttributes = withAttributes;
    }

    @Override
    public void liesDich(B2ByteBuffer b) {
        if (withAttributes && b.position < b.len) myFAttribut = (char) (b.buf[b.position++] & 0xff);
        int n = Math.min(extLen(), Math.max(0, b.len - b.position));
        String s = new String(b.buf, b.position, n, B2ByteBuffer.PC);
        b.position += n;
        fromInternalString(s);
    }

    @Override
    public void schreibDich(B2ByteBuffer b) {
        if (withAttributes) b.add(String.valueOf(myFAttribut));
        b.add(fix(toInternalString(), extLen()));
    }

    /** Cuts or blank-pads to the length. */
    protected static String fix(String s, int n) {
        if (s == null) s = "";
        if (s.length() >= n) return s.substring(0, n);
        StringBuilder sb = new StringBuilder(n).append(s);
        while (sb.length() < n) sb.append(' ');
        return sb.toString();
    }

    /** The value handed to JDBC. */
    public Object toDbValue() {
        return toExternalString().trim();
    }

    /** Takes the value read by JDBC. */
    public void fromDbValue(ResultSet rs, int column) throws SQLException {
        String s = rs.getString(column);
        fromExternalString(s == null ? "" : dbTrimStrings ? s.trim() : s);
    }

    @Override
    public int readColumns(ResultSet rs, int column) throws SQLException {
        if (dbFieldName == null) return column;
        fromDbValue(rs, column);
        return column + 1;
    }

    @Override
    public int setParameters(PreparedStatement ps, int index) throws SQLException {
        if (dbFieldName == null) return index;
        Object v = toDbValue();
        if (v instanceof String str && !dbTrimStrings) v = toInternalString();
        if (dbNullIfEmpty && isContentEmpty()) v = null;
        if (v == null) ps.setNull(index, dbNativeType != 0 ? dbNativeType : java.sql.Types.VARCHAR);
        else ps.setObject(index, v);
        return index + 1;
    }

    @Override
    public void addDbFieldNames(List<String> names) {
        if (dbFieldName != null) names.add(dbFieldName);
    }

    @Override
    public void addElements(List<B2DataElementItem> elements) {
        elements.add(this);
    }

    @Override
    public B2DataElementItem clone() {
        return (B2DataElementItem) cloneObject();
    }

    /** Sets the column name; returns the item for chaining. */
    @Override
    public B2DataElementItem setDbFieldName(String dbFieldName) {
        this.dbFieldName = dbFieldName;
        return this;
    }

    /** The java.sql.Types code of the column, when it differs from the usual one (0: usual). */
    public B2DataElementItem setDbNativeType(int type) {
        dbNativeType = type;
        return this;
    }

    public int getDbNativeType() {
        return dbNativeType;
    }

    /** Whether text read from or written to the database is trimmed (default yes). */
    public void setDBTrimStrings(boolean trim) {
        dbTrimStrings = trim;
    }

    /** Whether an empty value goes to the database as NULL (default no). */
    public void setDBNullIfEmpty(boolean nullIfEmpty) {
        dbNullIfEmpty = nullIfEmpty;
    }
}
