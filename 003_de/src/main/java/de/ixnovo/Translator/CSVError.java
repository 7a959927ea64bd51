/*
 * Writes a CSV import's error list through CSVWriter. open adds a Fehler column to each sheet and
 * points a file name at a _Fehler.csv file. write appends the messages to each rejected record,
 * whether it arrives as the raw line or as a column map.
 */
package de.ixnovo.Translator;

import java.awt.Component;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The error list of a CSV import: the rejected records as read, each with the error message in a
 * last column "Fehler".
 */
public class CSVError extends CSVWriter {

    @Override
    public boolean open(Component parent, Object destination, Map<String, Map<Integer, String>> recordDescriptorList, boolean overwrite)
            throws Exception {
        Map<String, Map<Integer, String>> withError = new LinkedHashMap<>();
        if (recordDescriptorList != null) {
            for (Map.Entry<String, Map<Integer, String>> e : recordDescriptorList.entrySet()) {
                Map<Integer, String> cols = new LinkedHashMap<>(e.getValue());
                // The new column's index is the map's size, e.g. columns at 0, 1 and 2 put Fehler
                // at 3.
                cols.put(cols.size(), "Fehler");
                withError.put(e.getKey(), cols);
            }
        }
        // The trailing extension is replaced, or the suffix is appended: "daten.csv" and "daten"
        // both become "daten_Fehler.csv". File destinations and names already ending in
        // _Fehler.csv stay as given.
        Object target = destination instanceof String s && !s.endsWith("_Fehler.csv") ? s.replaceFirst("(\\.[^./\\\\]*)?$", "_Fehler.csv") : destination;
        return super.open(parent, target, withError, overwrite);
    }

    @Override
    public void write(String sheetName, Object record, String... additionalColumns) throws Exception {
        // The raw line is written as it was read, not requoted, followed by the separator and the
        // messages as unquoted extra columns.
        if (record instanceof String line) {
            tempOut.print(line + separator + String.join(String.valueOf(separator), additionalColumns) + "\r\n");
        } else {
            @SuppressWarnings("unchecked")
            Map<String, Object> copy = new LinkedHashMap<>((Map<String, Object>) record);
            copy.put("Fehler", String.join(" ", additionalColumns));
            super.write(sheetName, copy);
        }
    }

    @Override
    public String getName() {
        return "CSV-Fehlerliste";
    }
}
