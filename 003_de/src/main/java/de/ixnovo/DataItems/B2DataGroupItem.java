package de.ixnovo.DataItems;

import de.ixnovo.Basics.B2ByteBuffer;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * A message record: a group of data items, written and read in the order they were registered.
 */
public class B2DataGroupItem extends B2DataItem {

    private static final long serialVersionUID = 1L;

    protected List<B2DataItem> items = new ArrayList<>();
    /** The registered items in their order (the name the older records use). */
    public final List<B2DataItem> dataItems = items;

    public void registerItem(B2DataItem item) {
        items.add(item);
        item.parent = this;
    }

    /** Registers the item; without a column name unless {@code withDbFieldName}. */
    public void registerItem(B2DataItem item, boolean withDbFieldName) {
        registerItem(item);
        if (!withDbFieldName) item.setDbFieldName(null);
    }

    /** Registers the item under the column (field) name {@code dbFieldName}. */
    public void registerItem(B2DataItem item, boolean withDbFieldName, String dbFieldName) {
        registerItem(item);
        item.setDbFieldName(dbFieldName);
    }

    @Override
    public int extLen() {
        int n = 0;
        for (B2DataItem item : items) n += item.extLen();
        return n;
    }

    @Override
    public int intLen() {
        int n = 0;
        for (B2DataItem item : items) n += item.intLen();
        return n;
    }

    @Override
    public void schreibDich(B2ByteBuffer buffer) {
        for (B2DataItem item : items) item.schreibDich(buffer);
    }

    @Override
    public void liesDich(B2ByteBuffer buffer) {
        for (B2DataItem item : items) item.liesDich(buffer);
    }

    /** Takes the contents of a group of the same layout, item by item. */
    @Override
    public void copyFrom(B2DataItem d) {
        if (!(d instanceof B2DataGroupItem g)) return;
        for (int i = 0; i < items.size() && i < g.items.size(); i++) items.get(i).copyFrom(g.items.get(i));
    }

    @Override
    public boolean isContentEmpty() {
        for (B2DataItem item : items) if (!item.isContentEmpty()) return false;
        return true;
    }

    @Override
    public void init() {
        for (B2DataItem item : items) item.init();
    }

    @Override
    public int readColumns(ResultSet rs, int column) throws SQLException {
        for (B2DataItem item : items) column = item.readColumns(rs, column);
        return column;
    }

    @Override
    public int setParameters(PreparedStatement ps, int index) throws SQLException {
        for (B2DataItem item : items) index = item.setParameters(ps, index);
        return index;
    }

    @Override
    public void addDbFieldNames(List<String> names) {
        for (B2DataItem item : items) item.addDbFieldNames(names);
    }

    @Override
    public void addElements(List<B2DataElementItem> elements) {
        for (B2DataItem item : items) item.addElements(elements);
    }
}
