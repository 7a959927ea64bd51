package de.ixnovo.DataItems;

import de.ixnovo.Basics.B2ByteBuffer;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

/**
 * Base of the data model: a single field ({@link B2DataElementItem}) or a group of fields
 * ({@link B3AbstractDataGroupItem}). Every item writes itself to and reads itself from a
 * {@link B2ByteBuffer} (schreibDich / liesDich) and maps to one or more database columns.
 */
public abstract class B2DataItem implements Cloneable, Serializable {

    private static final long serialVersionUID = 1L;

    /** Name of the Java field the item is registered under. */
    protected String fieldName;
    /** Column name; null when the item has no column. */
    public String dbFieldName;
    protected B2DataItem parent;

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getDbFieldName() {
        return dbFieldName;
    }

    public B2DataItem setDbFieldName(String dbFieldName) {
        this.dbFieldName = dbFieldName;
        return this;
    }

    public B2DataItem getParent() {
        return parent;
    }

    /** Length of the item on the wire. */
    public abstract int extLen();

    /** Length of the stored content. */
    public abstract int intLen();

    /** Reads the item from the buffer at its position. */
    public abstract void liesDich(B2ByteBuffer b);

    /** Appends the item to the buffer. */
    public abstract void schreibDich(B2ByteBuffer b);

    /** Takes the content of another item of the same layout. */
    public abstract void copyFrom(B2DataItem d);

    public abstract boolean isContentEmpty();

    /** True if the other item has the same content (compared in the written form). */
    public boolean isContentEqual(B2DataItem other) {
        if (other == null) return false;
        de.ixnovo.Basics.B2ByteBuffer a = new de.ixnovo.Basics.B2ByteBuffer(), b = new de.ixnovo.Basics.B2ByteBuffer();
        schreibDich(a);
        other.schreibDich(b);
        return java.util.Arrays.equals(java.util.Arrays.copyOf(a.buf, a.len), java.util.Arrays.copyOf(b.buf, b.len));
    }

    /** Empties the content. */
    public abstract void init();

    /** Reads the content from the current row, the columns in item order from column 1. */
    public void setContent(ResultSet rs) throws SQLException {
        readColumns(rs, 1);
    }

    /** Reads the content from the current row as {@link #setContent(ResultSet)}; columns beyond the items are not read. */
    public void setContent(ResultSet rs, boolean lenient) throws SQLException {
        setContent(rs);
    }

    /** Reads the columns from {@code column} on; returns the next column. */
    public abstract int readColumns(ResultSet rs, int column) throws SQLException;

    /** Sets the statement parameters from {@code index} on; returns the next index. */
    public abstract int setParameters(PreparedStatement ps, int index) throws SQLException;

    /** Adds the column names of this item (and its children) to the list. */
    public abstract void addDbFieldNames(List<String> names);

    /** Adds the field items of this item (and its children) to the list. */
    public abstract void addElements(List<B2DataElementItem> elements);

    public String getSelectString() {
        return getSelectString(null);
    }

    /** Column list for a select, each column prefixed by {@code alias.} if given. */
    public String getSelectString(String alias) {
        StringBuilder sb = new StringBuilder();
        for (String n : B3AbstractDataGroupItem.names(this)) {
            if (sb.length() > 0) sb.append(", ");
            if (alias != null && !alias.isEmpty()) sb.append(alias).append('.');
            sb.append(n);
        }
        return sb.append(' ').toString();
    }

    /** "(c1, c2) values (?, ?)" for an insert. */
    public String getInsertString() {
        List<String> names = B3AbstractDataGroupItem.names(this);
        StringBuilder cols = new StringBuilder("(");
        StringBuilder vals = new StringBuilder(" values (");
        for (int i = 0; i < names.size(); i++) {
            if (i > 0) {
                cols.append(", ");
                vals.append(", ");
            }
            cols.append(names.get(i));
            vals.append('?');
        }
        return cols.append(')').append(vals).append(") ").toString();
    }

    /** "c1=?, c2=?" for an update. */
    public String getUpdateString() {
        return join(null, "=?, ", "=? ");
    }

    public String getWhereString() {
        return getWhereString(null);
    }

    /** "c1=? and c2=?" for a where clause. */
    public String getWhereString(String alias) {
        return join(alias, "=? and ", "=? ");
    }

    private String join(String alias, String sep, String end) {
        List<String> names = B3AbstractDataGroupItem.names(this);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < names.size(); i++) {
            if (alias != null && !alias.isEmpty()) sb.append(alias).append('.');
            sb.append(names.get(i)).append(i < names.size() - 1 ? sep : end);
        }
        return sb.toString();
    }

    /** A copy; groups copy their items too. */
    @Override
    public B2DataItem clone() {
        return (B2DataItem) cloneObject();
    }

    /** The field-by-field copy of {@link Object#clone()}. */
    protected Object cloneObject() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Short description of the item for listings: kind, external length and column. */
    public String getMetadata() {
        return getClass().getSimpleName() + "(" + extLen() + ")" + (getDbFieldName() == null ? "" : " " + getDbFieldName());
    }
}
