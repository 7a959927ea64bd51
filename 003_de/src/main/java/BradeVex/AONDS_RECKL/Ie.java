/*
 * Base of a tree that groups parsed NDS lines by line ID. Each subclass's addLine decides whether
 * a line opens a child, goes to the current child or is kept here. Kept lines sit in a TreeMap, so
 * a repeated ID replaces the earlier line and print walks them in ID order.
 */
package BradeVex.AONDS_RECKL;

import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.javaPrint.B2LineNDS;

import java.util.Arrays;
import java.util.Iterator;
import java.util.TreeMap;

public abstract class Ie {
    /**
     * A hundred spaces that fuellen uses to pad to a fixed width of at most 100.
     */
    static String leer100;
    static {
        char[] ca = new char[100];
        Arrays.fill(ca,' ');
        leer100 = new String(ca);
    }

    /** NDS-Lines, die sich auf dieses Objekt gemeinsam beziehen */
    public TreeMap<String, B2LineNDS> lines = new TreeMap();

    abstract void addLine(B2LineNDS lin);

    /**
     * Returns an empty string when the line or the field is absent.
     */
    public String content(String linID, String fieldName) throws Exception {
        B2LineNDS lin = lines.get(linID);
        if (lin == null) return "";
        if (lin.existField(fieldName)) {
            return lin.getFieldContent(fieldName,true);
        } else {
            return "";
        }
    }

    void print() throws Exception {
        B2Protocol.protocol(">>>   " + getClass().getName());
        for (B2LineNDS lin : lines.values()) {
            B2Protocol.protocol(lin.getID() + ":>" + lin.getName() + "<");
            Iterator itr = lin.getFieldNames();
            while (itr.hasNext()) {
                String fieldName = (String) itr.next();
                // Field names are padded to 30 characters, so the contents line up.
                B2Protocol.protocol("      >" + fuellen(fieldName + "<", 30) + ">" + lin.getFieldContent(fieldName,true) + "<");
            }
        }
    }

    private String fuellen(String s, int len) {
        return (s+leer100).substring(0,len);
    }
}
