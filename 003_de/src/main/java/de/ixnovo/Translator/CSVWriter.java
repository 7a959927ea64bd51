package de.ixnovo.Translator;

import de.ixnovo.DataItems.B2DataElementItem;

import java.awt.Component;
import java.text.Format;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Writes records as a CSV file (separator ';', values with ';', '"' or line breaks in quotes):
 * a head line with the column names of the (first) sheet, then one line per record, the values
 * in column order. Data items are written in their external form, other values formatted with the
 * column's format if one is set.
 */
public class CSVWriter extends FileWriter implements IFormatReaderWriter {

    protected char separator = ';';
    protected List<String> columns;
    protected Map<String, Format> columnFormate;

    @Override
    public boolean open(Component parent, Object destination, Map<String, Map<Integer, String>> recordDescriptorList, boolean overwrite)
            throws Exception {
        if (!open(parent, destination, "CSV-Export", "Export", "csv", overwrite)) return false;
        if (recordDescriptorList != null && !recordDescriptorList.isEmpty()) {
            columns = new ArrayList<>(recordDescriptorList.values().iterator().next().values());
            writeLine(new ArrayList<>(columns));
        }
        return true;
    }

    @Override
    public void write(String sheetName, Object record, String... additionalColumns) throws Exception {
        @SuppressWarnings("unchecked")
        Map<String, Object> map = (Map<String, Object>) record;
        if (columns == null) {
            columns = new ArrayList<>(map.keySet());
            writeLine(new ArrayList<>(columns));
        }
        List<String> values = new ArrayList<>();
        for (String c : columns) values.add(text(c, map.get(c)));
        for (String a : additionalColumns) values.add(a);
        writeLine(values);
    }

    protected String text(String column, Object v) {
        if (v == null) return "";
        if (v instanceof B2DataElementItem item) return item.toExternalString().trim();
        Format f = columnFormate == null ? null : columnFormate.get(column);
        if (f != null && !(v instanceof String)) return f.format(v);
        return v.toString();
    }

    protected void writeLine(List<String> values) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < values.size(); i++) {
            if (i > 0) sb.append(separator);
            String v = values.get(i);
            if (v.indexOf(separator) >= 0 || v.indexOf('"') >= 0 || v.indexOf('\n') >= 0 || v.indexOf('\r') >= 0) {
                sb.append('"').append(v.replace("\"", "\"\"")).append('"');
            } else {
                sb.append(v);
            }
        }
        tempOut.print(sb.append("\r\n"));
    }

    @Override
    public void setColumnFormate(Map<String, Format> columnFormate) {
        this.columnFormate = columnFormate;
    }

    @Override
    public String getName() {
        return "CSV-Export";
    }
}
