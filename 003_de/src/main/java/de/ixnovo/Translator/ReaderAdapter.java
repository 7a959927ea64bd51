/*
 * Gives readers a single sheet named after the reader, with empty or null defaults for columns,
 * counts and records. getNextRecord() forwards to getNextRecord(sheet) with the active sheet,
 * which returns null, so a reader overriding neither yields nothing. parse pulls records until
 * null and hands each to the registered listeners in order.
 */
package de.ixnovo.Translator;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Base of the readers: a single sheet, the row listeners, and parse over getNextRecord. */
public abstract class ReaderAdapter implements IReader {

    private final List<IRowListener> rowListenerList = new ArrayList<>();
    protected Object source;

    public List<IRowListener> getRowListenerList() {
        return rowListenerList;
    }

    @Override
    public void addRowListener(IRowListener listener) {
        // A listener already in the list is not added again, so it gets each row only once.
        if (!rowListenerList.contains(listener)) rowListenerList.add(listener);
    }

    @Override
    public Object getSource() {
        return source;
    }

    @Override
    public void close() throws Exception {
    }

    @Override
    public List<String> getSheetNames() throws Exception {
        return List.of(getName());
    }

    @Override
    public String getAktiveSheet() {
        return getName();
    }

    @Override
    public List<String> getColumnNames(String sheetName) {
        return new ArrayList<>();
    }

    @Override
    public Map<String, Map<Integer, String>> getColumnNamesList() throws Exception {
        Map<String, Map<Integer, String>> result = new LinkedHashMap<>();
        for (String sheet : getSheetNames()) {
            Map<Integer, String> cols = new LinkedHashMap<>();
            List<String> names = getColumnNames(sheet);
            // Indices are 0-based positions in getColumnNames, e.g. [A, B] gives {0=A, 1=B}.
            for (int i = 0; i < names.size(); i++) cols.put(i, names.get(i));
            result.put(sheet, cols);
        }
        return result;
    }

    @Override
    public int getRecordCount() throws Exception {
        return 0;
    }

    @Override
    public int getRecordCount(String sheetName) throws Exception {
        return getRecordCount();
    }

    @Override
    public Object getNextRecord() throws Exception {
        return getNextRecord(getAktiveSheet());
    }

    @Override
    public Object getNextRecord(String sheetName) throws Exception {
        return null;
    }

    @Override
    public Object getRecord() {
        return null;
    }

    @Override
    public Object getRecord(String sheetName) {
        return getRecord();
    }

    @Override
    public void parse(String sheetName) throws Exception {
        Object record;
        int rowIdx = 0;
        while ((record = getNextRecord(sheetName)) != null) {
            for (IRowListener l : rowListenerList) {
                // A listener returning false ends the whole parse at once, and later listeners
                // don't see that record. rowIdx counts the records passed from 0.
                if (!l.getRow(sheetName, rowIdx, record)) return;
            }
            rowIdx++;
        }
    }
}
