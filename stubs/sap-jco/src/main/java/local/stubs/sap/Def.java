// Stand-in (not part of the project): the metadata of a parameter list, structure or table of the
// SAP JCo stand-in, read from a short spec such as "ASSET C12, QUANTITY P13.3, CAP_DATE D, KEY S:KEY".
package local.stubs.sap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.sap.conn.jco.JCoListMetaData;
import com.sap.conn.jco.JCoMetaData;

public final class Def implements JCoListMetaData {

    static final class F {
        final String name;
        final int type;
        final int length;
        final int decimals;
        final Def sub;

        F(String name, int type, int length, int decimals, Def sub) {
            this.name = name;
            this.type = type;
            this.length = length;
            this.decimals = decimals;
            this.sub = sub;
        }
    }

    final String name;
    final List<F> fields = new ArrayList<>();

    Def(String name) {
        this.name = name;
    }

    /** Types: C<len> char, N<len> digits, D date, P<len>.<dec> packed decimal, I int, S:<def> structure, T:<def> table. */
    static Def parse(String name, String spec, Map<String, Def> defs) {
        Def d = new Def(name);
        if (spec.isBlank())
            return d;
        for (String part : spec.split(",")) {
            String[] p = part.trim().split("\\s+");
            String t = p[1];
            switch (t.charAt(0)) {
                case 'C': d.fields.add(new F(p[0], TYPE_CHAR, Integer.parseInt(t.substring(1)), 0, null)); break;
                case 'N': d.fields.add(new F(p[0], TYPE_NUM, Integer.parseInt(t.substring(1)), 0, null)); break;
                case 'D': d.fields.add(new F(p[0], TYPE_DATE, 8, 0, null)); break;
                // JCo's getLength reports 4 for an INT field, its byte length, while this stub
                // stores and reports 10.
                case 'I': d.fields.add(new F(p[0], TYPE_INT, 10, 0, null)); break;
                case 'P': {
                    String[] ld = t.substring(1).split("\\.");
                    d.fields.add(new F(p[0], TYPE_BCD, Integer.parseInt(ld[0]), Integer.parseInt(ld[1]), null));
                    break;
                }
                case 'S':
                case 'T': {
                    Def sub = defs.get(t.substring(2));
                    if (sub == null)
                        throw new IllegalArgumentException("no structure " + t);
                    d.fields.add(new F(p[0], t.charAt(0) == 'S' ? TYPE_STRUCTURE : TYPE_TABLE, 0, 0, sub));
                    break;
                }
                default:
                    throw new IllegalArgumentException(part);
            }
        }
        return d;
    }

    F field(String name) {
        int i = indexOf(name);
        // An unknown name throws IllegalArgumentException here, where JCo throws
        // JCoRuntimeException for a field that is not found.
        if (i < 0)
            throw new IllegalArgumentException("Field " + name + " not a member of " + this.name);
        return fields.get(i);
    }

    static String typeName(int type) {
        switch (type) {
            case TYPE_CHAR: return "CHAR";
            case TYPE_NUM: return "NUM";
            case TYPE_DATE: return "DATE";
            case TYPE_BCD: return "BCD";
            case TYPE_INT: return "INT";
            case TYPE_STRUCTURE: return "STRUCTURE";
            case TYPE_TABLE: return "TABLE";
            default: return "UNKNOWN";
        }
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public int getFieldCount() {
        return fields.size();
    }

    @Override
    public String getName(int index) {
        return fields.get(index).name;
    }

    public int indexOf(String name) {
        for (int i = 0; i < fields.size(); i++)
            if (fields.get(i).name.equals(name))
                return i;
        return -1;
    }

    @Override
    public boolean hasField(String name) {
        return indexOf(name) >= 0;
    }

    @Override
    public int getType(int index) {
        return fields.get(index).type;
    }

    @Override
    public String getTypeAsString(int index) {
        return typeName(getType(index));
    }

    @Override
    public String getTypeAsString(String name) {
        return typeName(field(name).type);
    }

    @Override
    public int getLength(int index) {
        return fields.get(index).length;
    }

    @Override
    public String getDescription(int index) {
        // This stub returns the field name, where JCo returns the field's description text from
        // the dictionary.
        return fields.get(index).name;
    }

    @Override
    public JCoMetaData getRecordMetaData(int index) {
        return fields.get(index).sub;
    }
}
