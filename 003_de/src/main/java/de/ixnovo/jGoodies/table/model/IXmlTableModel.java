package de.ixnovo.jGoodies.table.model;

import java.util.List;

import javax.swing.table.TableModel;

/**
 * The rows of a table of an XML screen: one value (record or pojo) per row; the columns named in
 * the XML read their values from it.
 */
public interface IXmlTableModel<T> extends TableModel {

    T getRowValue(int row);

    List<T> rowValues();

    void addRowValue(T value);

    void insertRowValue(int row, T value);

    void removeRow(int row);

    void removeRowValue(T value);

    /** Replaces the row of oldValue by newValue (appends it if oldValue is no row); returns newValue. */
    T updateRowValue(T oldValue, T newValue);

    /** Row of the value, -1 if it is none. */
    int getRowIndexFrom(T value);

    boolean isEmpty();

    /** The columns: title and path of the value in the row (see XmlTableModel); ctrl is the screen's controller (or null), context its context. */
    void setColumns(List<String> titles, List<String> paths, Object ctrl, Object context);
}
