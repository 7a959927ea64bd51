package de.ixnovo.jGoodies.table;

import java.util.HashMap;
import java.util.Map;

/**
 * What the user set in the tables of the XML screens (column widths, sorted column, selected
 * row), by table name, kept while the program runs; clear forgets it (after the data changed).
 */
public final class XmlTableSettings {
    private static final Map<String, Map<String, Object>> SETTINGS = new HashMap<>();

    private XmlTableSettings() {
    }

    public static synchronized Map<String, Object> get(String tableName) {
        return SETTINGS.computeIfAbsent(tableName, k -> new HashMap<>());
    }

    public static synchronized void clear(String tableName) {
        SETTINGS.remove(tableName);
    }

    public static synchronized void clear() {
        SETTINGS.clear();
    }
}
