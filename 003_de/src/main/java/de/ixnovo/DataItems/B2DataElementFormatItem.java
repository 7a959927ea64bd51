/*
 * Converts a key between its stored form and the form that the factory's formatter shows and
 * accepts, looking the formatter up again on each conversion. Without a factory or formatter, and
 * for an empty value, the trimmed text passes unchanged.
 */
package de.ixnovo.DataItems;

/**
 * Key field whose external form is given by the formatter the factory currently holds (e.g. the
 * inventory number format of a company code).
 */
public class B2DataElementFormatItem extends B2DataElementKeyItem {

    private static final long serialVersionUID = 1L;

    private final IFormatterFactory factory;

    public B2DataElementFormatItem(int len, IFormatterFactory factory) {
        super(len);
        this.factory = factory;
    }

    public IFormatter getFormatter() {
        return factory == null ? null : factory.getFormatter();
    }

    @Override
    public String toExternalString() {
        IFormatter f = getFormatter();
        String s = toInternalString().trim();
        return f == null || s.isEmpty() ? s : f.formatOutput(s);
    }

    @Override
    public void fromExternalString(String s) {
        IFormatter f = getFormatter();
        s = s == null ? "" : s.trim();
        fromInternalString(f == null || s.isEmpty() ? s : f.parseInput(s));
    }

    @Override
    public Object toDbValue() {
        // The database gets the trimmed stored form, never the formatted one, and fromDbValue
        // reads it back the same way.
        return toInternalString().trim();
    }

    @Override
    public void fromDbValue(java.sql.ResultSet rs, int column) throws java.sql.SQLException {
        String s = rs.getString(column);
        fromInternalString(s == null ? "" : s.trim());
    }
}
