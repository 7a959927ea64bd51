// Stand-in (not part of the project): a parameter list, structure or table of the SAP JCo stand-in.
// Simple values are kept in their external form (CHAR as text cut to its length, NUM as digits filled
// with leading zeros, DATE as yyyy-MM-dd, BCD as plain decimal); a structure has one row, a table any.
package local.stubs.sap;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.sap.conn.jco.JCoField;
import com.sap.conn.jco.JCoFieldIterator;
import com.sap.conn.jco.JCoListMetaData;
import com.sap.conn.jco.JCoMetaData;
import com.sap.conn.jco.JCoParameterField;
import com.sap.conn.jco.JCoParameterFieldIterator;
import com.sap.conn.jco.JCoParameterList;
import com.sap.conn.jco.JCoStructure;
import com.sap.conn.jco.JCoTable;

public class Rec implements JCoParameterList, JCoStructure, JCoTable {

    final Def def;
    final boolean table;
    final List<Object[]> rows = new ArrayList<>();
    int row;

    Rec(Def def, boolean table) {
        this.def = def;
        this.table = table;
        if (!table)
            rows.add(newRow());
    }

    private Object[] newRow() {
        Object[] r = new Object[def.fields.size()];
        for (int i = 0; i < r.length; i++) {
            Def.F f = def.fields.get(i);
            if (f.sub != null)
                r[i] = new Rec(f.sub, f.type == JCoMetaData.TYPE_TABLE);
        }
        return r;
    }

    Object[] current() {
        if (row < 0 || row >= rows.size())
            throw new IllegalStateException("Table " + def.name + " has no row " + row + " (" + rows.size() + " rows)");
        return rows.get(row);
    }

    Object raw(String name) {
        return current()[index(name)];
    }

    int index(String name) {
        int i = def.indexOf(name);
        // An unknown name throws IllegalArgumentException, where JCo throws JCoRuntimeException
        // for a field that is not found. The by-name getters and setters here that call index go
        // through this check.
        if (i < 0)
            throw new IllegalArgumentException("Field " + name + " not a member of " + def.name);
        return i;
    }

    /** The stored external form of a value for a field of that type. */
    static String normalize(Def.F f, Object value) {
        if (value == null)
            return null;
        switch (f.type) {
            case JCoMetaData.TYPE_DATE: {
                if (value instanceof Date)
                    return new SimpleDateFormat("yyyy-MM-dd").format((Date) value);
                String s = value.toString().trim().replace("-", "");
                if (s.isEmpty() || s.equals("00000000"))
                    return null;
                return LocalDate.of(Integer.parseInt(s.substring(0, 4)), Integer.parseInt(s.substring(4, 6)), Integer.parseInt(s.substring(6, 8))).toString();
            }
            case JCoMetaData.TYPE_NUM: {
                String s = value.toString().trim();
                // Text with non-digits for a NUM field throws IllegalArgumentException here, where
                // JCo throws its ConversionException.
                if (!s.matches("\\d*"))
                    throw new IllegalArgumentException("Value " + s + " is not a number for field " + f.name);
                return s.length() >= f.length ? s.substring(s.length() - f.length) : "0".repeat(f.length - s.length()) + s;
            }
            case JCoMetaData.TYPE_BCD:
                return value.toString().trim().isEmpty() ? null : new BigDecimal(value.toString().trim()).toPlainString();
            case JCoMetaData.TYPE_INT:
                return value.toString().trim().isEmpty() ? null : String.valueOf(Integer.parseInt(value.toString().trim()));
            default: {
                String s = value.toString();
                return s.length() > f.length ? s.substring(0, f.length) : s;
            }
        }
    }

    String text(int i) {
        Object v = current()[i];
        Def.F f = def.fields.get(i);
        if (v != null)
            return v.toString();
        switch (f.type) {
            case JCoMetaData.TYPE_NUM: return "0".repeat(f.length);
            case JCoMetaData.TYPE_BCD:
            case JCoMetaData.TYPE_INT: return "0";
            case JCoMetaData.TYPE_DATE: return "0000-00-00";
            default: return "";
        }
    }

    Object value(int i) {
        Def.F f = def.fields.get(i);
        Object v = current()[i];
        switch (f.type) {
            case JCoMetaData.TYPE_BCD: return new BigDecimal(text(i));
            case JCoMetaData.TYPE_INT: return Integer.valueOf(text(i));
            case JCoMetaData.TYPE_DATE: return v == null ? null : java.sql.Date.valueOf(v.toString());
            case JCoMetaData.TYPE_STRUCTURE:
            case JCoMetaData.TYPE_TABLE: return v;
            default: return text(i);
        }
    }

    void set(int i, Object value) {
        Def.F f = def.fields.get(i);
        // Setting a simple value on a structure or table field throws IllegalArgumentException
        // here, where JCo throws ConversionException.
        if (f.sub != null)
            throw new IllegalArgumentException("Field " + f.name + " is a " + Def.typeName(f.type));
        current()[i] = normalize(f, value);
    }

    @Override
    public JCoMetaData getMetaData() {
        return def;
    }

    @Override
    public JCoListMetaData getListMetaData() {
        return def;
    }

    @Override
    public JCoField getField(String name) {
        return new Fld(this, index(name));
    }

    @Override
    public JCoFieldIterator getFieldIterator() {
        return getParameterFieldIterator();
    }

    @Override
    public JCoParameterFieldIterator getParameterFieldIterator() {
        return new JCoParameterFieldIterator() {
            int i;

            @Override
            public boolean hasNextField() {
                return i < def.fields.size();
            }

            @Override
            public JCoField nextField() {
                return nextParameterField();
            }

            @Override
            public JCoParameterField nextParameterField() {
                return new Fld(Rec.this, i++);
            }
        };
    }

    @Override
    public Object getValue(String name) {
        return value(index(name));
    }

    @Override
    public String getString(String name) {
        return text(index(name));
    }

    @Override
    public int getInt(String name) {
        return new BigDecimal(text(index(name))).intValue();
    }

    /** Null for a name the list does not have (the adapters check for it); getTable throws instead. */
    @Override
    public JCoStructure getStructure(String name) {
        // JCo throws JCoRuntimeException for a name the list lacks instead of returning null. For
        // a table field, this stub returns the table cast to a structure, where JCo throws
        // ConversionException.
        return def.hasField(name) ? (JCoStructure) raw(name) : null;
    }

    Rec table(String name) {
        return (Rec) raw(name);
    }

    @Override
    public JCoTable getTable(String name) {
        return (JCoTable) raw(name);
    }

    @Override
    public void setValue(String name, Object value) {
        set(index(name), value);
    }

    @Override
    public void setValue(String name, String value) {
        set(index(name), value);
    }

    @Override
    public int getNumRows() {
        return rows.size();
    }

    @Override
    public void setRow(int row) {
        this.row = row;
    }

    @Override
    public void appendRow() {
        rows.add(newRow());
        row = rows.size() - 1;
    }

    @Override
    public String toXML() {
        StringBuilder sb = new StringBuilder("<").append(def.name).append('>');
        int keep = row;
        for (row = 0; row < rows.size(); row++) {
            if (table)
                sb.append("<item>");
            for (int i = 0; i < def.fields.size(); i++) {
                String n = def.fields.get(i).name.replace('/', '_');
                Object v = current()[i];
                if (v instanceof Rec)
                    sb.append(((Rec) v).toXML());
                else if (v != null)
                    sb.append('<').append(n).append('>').append(v.toString().replace("&", "&amp;").replace("<", "&lt;")).append("</").append(n).append('>');
            }
            if (table)
                sb.append("</item>");
        }
        row = keep;
        return sb.append("</").append(def.name).append('>').toString();
    }

    @Override
    public String toString() {
        return toXML();
    }
}
