package de.ixnovo.jGoodies.table.model;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import javax.swing.table.AbstractTableModel;

/**
 * Table model over a list of row values (sorted by the comparator, if one is given). A column's
 * value is read from the row by its path: dotted names of public fields or getters (getX/isX); on
 * a Map.Entry "key" and "value"; "." is the row itself; a row without the path shows nothing. Data
 * items show their external form. Where the screen's controller has a public getN(RowType) or
 * getN(Context, RowType) for the path's last name N (case aside), the column shows its result instead.
 */
public class XmlTableModel<T> extends AbstractTableModel implements IXmlTableModel<T> {
    private static final long serialVersionUID = 1L;

    private final List<T> rows;
    private List<String> titles = new ArrayList<>();
    private List<String> paths = new ArrayList<>();
    private Object ctrl;
    private Object context;
    /** Per column, the controller's methods get + the path's last name (case aside) with the row, or the context and the row. */
    private List<List<Method>> getters = new ArrayList<>();

    public XmlTableModel(Collection<? extends T> values) {
        this(values, null);
    }

    public XmlTableModel(Collection<? extends T> values, Comparator<? super T> comparator) {
        rows = new ArrayList<>(values == null ? List.of() : values);
        if (comparator != null) rows.sort(comparator);
    }

    @Override
    public void setColumns(List<String> titles, List<String> paths, Object ctrl, Object context) {
        this.titles = titles;
        this.paths = paths;
        this.ctrl = ctrl;
        this.context = context;
        getters = new ArrayList<>();
        for (String p : paths) {
            List<Method> named = new ArrayList<>();
            if (ctrl != null)
                for (Method m : ctrl.getClass().getMethods())
                    if (m.getName().equalsIgnoreCase("get" + p.substring(p.lastIndexOf('.') + 1))
                            && (m.getParameterCount() == 1 || m.getParameterCount() == 2 && m.getParameterTypes()[0].isInstance(context))) named.add(m);
            getters.add(named);
        }
        fireTableStructureChanged();
    }

    @Override
    public int getRowCount() {
        return rows.size();
    }

    @Override
    public int getColumnCount() {
        return paths.size();
    }

    @Override
    public String getColumnName(int column) {
        return titles.get(column);
    }

    @Override
    public Object getValueAt(int row, int column) {
        for (Method m : getters.get(column))
            if (m.getParameterTypes()[m.getParameterCount() - 1] == rows.get(row).getClass()) {
                try {
                    return m.getParameterCount() == 1 ? m.invoke(ctrl, rows.get(row)) : m.invoke(ctrl, context, rows.get(row));
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(paths.get(column), e.getCause() == null ? e : e.getCause());
                }
            }
        Object v = value(rows.get(row), paths.get(column));
        if (v instanceof de.ixnovo.DataItems.B2DataElementItem) return ((de.ixnovo.DataItems.B2DataElementItem) v).toExternalString().trim();
        return v;
    }

    @Override
    public Class<?> getColumnClass(int column) {
        for (T r : rows) {
            Object v = getValueAt(rows.indexOf(r), column);
            if (v != null) return v instanceof Boolean ? Boolean.class : v instanceof Number ? Number.class : Object.class;
        }
        return Object.class;
    }

    /** The value at the path below the object. */
    public static Object value(Object o, String path) {
        if (path.equals(".")) return o;
        for (String p : path.split("\\.")) {
            if (o == null) return null;
            if (o instanceof Map.Entry) {
                o = p.equals("key") ? ((Map.Entry<?, ?>) o).getKey() : p.equals("value") ? ((Map.Entry<?, ?>) o).getValue() : null;
                continue;
            }
            try {
                o = o.getClass().getField(p).get(o);
                continue;
            } catch (ReflectiveOperationException e) {
                // a getter then
            }
            String cap = Character.toUpperCase(p.charAt(0)) + p.substring(1);
            Method m = null;
            for (String n : new String[]{"get" + cap, "is" + cap, p}) {
                try {
                    m = o.getClass().getMethod(n);
                    break;
                } catch (NoSuchMethodException e) {
                    // next form
                }
            }
            if (m == null) return null;
            try {
                o = m.invoke(o);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(path, e);
            }
        }
        return o;
    }

    @Override
    public T getRowValue(int row) {
        return rows.get(row);
    }

    @Override
    public List<T> rowValues() {
        return rows;
    }

    @Override
    public void addRowValue(T value) {
        rows.add(value);
        fireTableRowsInserted(rows.size() - 1, rows.size() - 1);
    }

    @Override
    public void insertRowValue(int row, T value) {
        rows.add(row, value);
        fireTableRowsInserted(row, row);
    }

    @Override
    public void removeRow(int row) {
        rows.remove(row);
        fireTableRowsDeleted(row, row);
    }

    @Override
    public void removeRowValue(T value) {
        int i = getRowIndexFrom(value);
        if (i >= 0) removeRow(i);
    }

    @Override
    public T updateRowValue(T oldValue, T newValue) {
        int i = getRowIndexFrom(oldValue);
        if (i < 0) addRowValue(newValue);
        else {
            rows.set(i, newValue);
            fireTableRowsUpdated(i, i);
        }
        return newValue;
    }

    @Override
    public int getRowIndexFrom(T value) {
        for (int i = 0; i < rows.size(); i++) if (rows.get(i) == value) return i;
        return rows.indexOf(value);
    }

    @Override
    public boolean isEmpty() {
        return rows.isEmpty();
    }
}
