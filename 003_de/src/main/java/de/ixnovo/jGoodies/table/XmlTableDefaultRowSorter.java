package de.ixnovo.jGoodies.table;

import de.ixnovo.jGoodies.table.model.XmlTableModel;

import java.util.List;

import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.table.TableRowSorter;

/**
 * Sorts a table of an XML screen by the clicked column (texts ignoring case), initially by
 * sortColumn (none if negative).
 */
public class XmlTableDefaultRowSorter<M extends XmlTableModel<?>> extends TableRowSorter<M> {

    public XmlTableDefaultRowSorter(M model) {
        this(model, -1);
    }

    public XmlTableDefaultRowSorter(M model, int sortColumn) {
        super(model);
        setStringConverter(new javax.swing.table.TableStringConverter() {
            @Override
            public String toString(javax.swing.table.TableModel m, int row, int column) {
                Object v = m.getValueAt(row, column);
                return v == null ? "" : v.toString().toLowerCase();
            }
        });
        if (sortColumn >= 0 && sortColumn < model.getColumnCount())
            setSortKeys(List.of(new RowSorter.SortKey(sortColumn, SortOrder.ASCENDING)));
    }
}
