/*
 * Holds the ordered table selectors that DBDump export and import walk through one by one. The
 * same order is used for the files, the metadata and the progress counts.
 */
package de.ixnovo.halloServer.dump;

import java.util.ArrayList;
import java.util.List;

/** The tables of a dump, in the order they are written and read. */
public class SelectorList {

    private final List<Selector> selectors = new ArrayList<>();

    public void add(String catalog, String schema, String tableName, String where, ColumnFilterValues cfv,
            ColumnChangeValues ccv, int maxRows) {
        selectors.add(new Selector(catalog, schema, tableName, where, cfv, ccv, maxRows));
    }

    /**
     * Leaves out change values, so an import copies values unchanged, and a delete before it uses
     * only the filter values.
     */
    public void add(String catalog, String schema, String tableName, String where, ColumnFilterValues cfv, int maxRows) {
        add(catalog, schema, tableName, where, cfv, null, maxRows);
    }

    public List<Selector> getAll() {
        return selectors;
    }
}
