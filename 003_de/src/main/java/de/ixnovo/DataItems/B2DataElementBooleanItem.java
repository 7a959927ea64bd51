/*
 * Holds a single yes/no value and converts it between its internal one-character form, the
 * database value and the text forms accepted on input.
 */
package de.ixnovo.DataItems;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Yes/no field: one character, 'X' for yes and blank for no; in the database 'X' or '' (or 1/0
 * for a column of native type INTEGER).
 */
public class B2DataElementBooleanItem extends B2DataElementItem {

    private static final long serialVersionUID = 1L;

    private boolean content;

    public B2DataElementBooleanItem() {
        this(false);
    }

    public B2DataElementBooleanItem(boolean content) {
        super(1);
        this.content = content;
    }

    public boolean getContent() {
        return content;
    }

    public void setContent(boolean b) {
        content = b;
    }

    public boolean isTrue() {
        return content;
    }

    public boolean isFalse() {
        return !content;
    }

    public void setTrue() {
        content = true;
    }

    public void setFalse() {
        content = false;
    }

    @Override
    public String toInternalString() {
        return content ? "X" : " ";
    }

    /** 'X', 'J', 'Y', '1', "true" count as yes. */
    @Override
    public void fromInternalString(String s) {
        s = s == null ? "" : s.trim();
        // Anything else, including null, blank and N, means no; the check ignores case for all
        // forms but 1.
        content = s.equalsIgnoreCase("X") || s.equalsIgnoreCase("J") || s.equalsIgnoreCase("Y")
                || s.equals("1") || s.equalsIgnoreCase("true") || s.equalsIgnoreCase("ja");
    }

    @Override
    public Object toDbValue() {
        // dbNativeType comes from the superclass; an INTEGER column gets 1 or 0, any other column
        // "X" or an empty string rather than the blank used internally.
        if (dbNativeType == java.sql.Types.INTEGER) return content ? 1 : 0;
        return content ? "X" : "";
    }

    @Override
    public void fromDbValue(ResultSet rs, int column) throws SQLException {
        // Reading goes through the same text rules, so an INTEGER 1 arrives as "1" and means yes,
        // and SQL NULL gives null and means no.
        fromInternalString(rs.getString(column));
    }

    @Override
    public boolean isContentEmpty() {
        return !content;
    }

    @Override
    public void init() {
        content = false;
    }
}
