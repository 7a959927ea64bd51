package de.ixnovo.halloServer.dump;

import java.util.LinkedHashMap;
import java.util.Map;

/** Per table and column, a value that an import replaces by another (e.g. mandant 01 by 05). */
public class ColumnChangeValues {

    private final Map<String, Map<String, Object[]>> values = new LinkedHashMap<>();

    public void add(String tableName, String column, Object oldValue, Object newValue) {
        values.computeIfAbsent(tableName.toLowerCase(), k -> new LinkedHashMap<>()).put(column.toLowerCase(), new Object[]{oldValue, newValue});
    }

    /** Column to {old, new} for the table (empty if none). */
    public Map<String, Object[]> get(String tableName) {
        return values.getOrDefault(tableName.toLowerCase(), Map.of());
    }
}
