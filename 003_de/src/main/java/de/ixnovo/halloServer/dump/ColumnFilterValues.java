package de.ixnovo.halloServer.dump;

import java.util.LinkedHashMap;
import java.util.Map;

/** Per table, the column values a dump is restricted to (e.g. mandant = '001'). */
public class ColumnFilterValues {

    private final Map<String, Map<String, Object>> values = new LinkedHashMap<>();

    public void add(String tableName, String column, Object value) {
        values.computeIfAbsent(tableName.toLowerCase(), k -> new LinkedHashMap<>()).put(column.toLowerCase(), value);
    }

    /** Column to value for the table (empty if none). */
    public Map<String, Object> get(String tableName) {
        return values.getOrDefault(tableName.toLowerCase(), Map.of());
    }
}
