/*
 * Turns entries of a sorted key-value map into name/value pairs, keeping only keys that carry a
 * given prefix.
 */
package de.ixnovo.Kai.print.layouts.wrappers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class InfoWrapper {
    private final String feldname;
    private final String wert;

    /**
     * Selects every key that starts with key plus "@". Because the TreeMap is sorted, tailMap
     * starts at the first candidate and the loop stops at the first key that does not match. For
     * example, key "K" with "K@Farbe" gives the field "Farbe". A null map gives an empty list.
     */
    public static List<InfoWrapper> createInfoList(String buckr, String key, TreeMap<String, String> infoMap) {
        List<InfoWrapper> result = new ArrayList<>();
        if (infoMap != null) {
            key = key + "@";
            for (Map.Entry<String, String> entry : infoMap.tailMap(key).entrySet()) {
                if (!entry.getKey().startsWith(key))
                    break;
                // Everything after the prefix is the field name, so "K@" still yields an empty
                // field name.
                result.add(new InfoWrapper(entry.getKey().substring(key.length()), entry.getValue()));
            }
        }
        return result;
    }

    public InfoWrapper(String feldname, String wert) {
        this.feldname = feldname;
        this.wert = wert;
    }

    public String getFeldname() {
        return feldname;
    }

    public String getWert() {
        return wert;
    }
}
