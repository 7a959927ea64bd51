package de.ixnovo.halloServer.dump;

/**
 * One table of a dump: where it lies, an extra where condition (may be null), its filter and
 * change values and the maximum number of rows (-1: all).
 */
public class Selector {

    private final String catalog;
    private final String schema;
    private final String tableName;
    private final String where;
    private final ColumnFilterValues filterValues;
    private final ColumnChangeValues changeValues;
    private final int maxRows;

    public Selector(String catalog, String schema, String tableName, String where, ColumnFilterValues filterValues,
            ColumnChangeValues changeValues, int maxRows) {
        this.catalog = catalog;
        this.schema = schema;
        this.tableName = tableName;
        this.where = where;
        this.filterValues = filterValues;
        this.changeValues = changeValues;
        this.maxRows = maxRows;
    }

    public String getCatalog() {
        return catalog;
    }

    public String getSchema() {
        return schema;
    }

    public String getTableName() {
        return tableName;
    }

    public String getWhere() {
        return where;
    }

    public ColumnFilterValues getFilterValues() {
        return filterValues;
    }

    public ColumnChangeValues getChangeValues() {
        return changeValues;
    }

    public int getMaxRows() {
        return maxRows;
    }
}
