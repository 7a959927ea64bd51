package de.ixnovo.DataItems;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * Date field. The internal form (wire and database) is yyyyMMdd, the external form dd.MM.yyyy.
 * With a DB external format set, the database (or file) value is written and read in that
 * format instead.
 */
public class B2DataElementDateItem extends B2DataElementItem {

    private static final long serialVersionUID = 1L;

    private static final String INTERNAL = "yyyyMMdd";
    private static final String EXTERNAL = "dd.MM.yyyy";

    private String content = "";
    /** Kind of date given by the callers (kept, the forms above apply to all). */
    protected int format;
    private String dbExternalFormat;

    public B2DataElementDateItem() {
        this(4);
    }

    public B2DataElementDateItem(int format) {
        super(8);
        this.format = format;
    }

    public String getContent() {
        return content;
    }

    /** Sets the internal form yyyyMMdd ("" for no date). */
    public void setContent(String s) {
        fromInternalString(s);
    }

    public void setDBExternalFormat(String format) {
        dbExternalFormat = format;
    }

    public String getDBExternalFormat() {
        return dbExternalFormat;
    }

    @Override
    public String toInternalString() {
        return fix(content, 8);
    }

    /** "00000000" (SAP's initial date) is no date. */
    @Override
    public void fromInternalString(String s) {
        s = s == null ? "" : s.trim();
        content = s.length() > 8 ? s.substring(0, 8) : s;
        if (content.equals("00000000")) content = "";
    }

    @Override
    public String toExternalString() {
        return convert(content, INTERNAL, EXTERNAL);
    }

    /** Shown as the external form dd.MM.yyyy (a print line shows the date as the user reads it). */
    @Override
    public String toString() {
        return toExternalString();
    }

    @Override
    public void fromExternalString(String s) {
        s = s == null ? "" : s.trim();
        if (s.matches("\\d{8}")) content = s;
        else content = convert(s, EXTERNAL, INTERNAL);
    }

    private static String convert(String s, String from, String to) {
        if (s == null || s.trim().isEmpty()) return "";
        try {
            SimpleDateFormat in = new SimpleDateFormat(from);
            in.setLenient(false);
            return new SimpleDateFormat(to).format(in.parse(s.trim()));
        } catch (ParseException e) {
            throw new IllegalArgumentException("Ungültiges Datum: " + s, e);
        }
    }

    @Override
    public Object toDbValue() {
        return dbExternalFormat == null ? content : convert(content, INTERNAL, dbExternalFormat);
    }

    /** A date or timestamp column gets a date value, other columns the text. */
    @Override
    public int setParameters(java.sql.PreparedStatement ps, int index) throws SQLException {
        if (dbFieldName == null) return index;
        int type;
        try {
            type = ps.getParameterMetaData().getParameterType(index);
        } catch (SQLException | RuntimeException e) {
            type = java.sql.Types.VARCHAR;
        }
        if (dbExternalFormat == null && (isContentEmpty() || type == java.sql.Types.TIMESTAMP || type == java.sql.Types.DATE)) {
            if (isContentEmpty()) ps.setNull(index, type); // no date: NULL (also where the driver names no column type)
            else ps.setTimestamp(index, java.sql.Timestamp.valueOf(content.substring(0, 4) + "-" + content.substring(4, 6) + "-"
                    + content.substring(6, 8) + " 00:00:00"));
            return index + 1;
        }
        return super.setParameters(ps, index);
    }

    @Override
    public void fromDbValue(ResultSet rs, int column) throws SQLException {
        Object o = rs.getObject(column);
        if (o instanceof java.util.Date || o instanceof java.time.temporal.TemporalAccessor) {
            java.sql.Timestamp t = rs.getTimestamp(column);
            content = t == null ? "" : new SimpleDateFormat(INTERNAL).format(t);
            return;
        }
        String s = rs.getString(column);
        s = s == null ? "" : s.trim();
        content = dbExternalFormat == null ? s : convert(s, dbExternalFormat, INTERNAL);
    }

    @Override
    public boolean isContentEmpty() {
        return content.isEmpty();
    }

    @Override
    public void init() {
        content = "";
    }

    /** The date format code (4 day.month.year, 5 month.year, 7 year). */
    public int getType() {
        return format;
    }
}
