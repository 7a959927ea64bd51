package de.ixnovo.Translator;

import java.awt.Component;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The error list of an Excel import: per sheet the rejected records as read, each with the error
 * message in a last column "Fehler".
 */
public class XLSError extends XLSWriter {

    @Override
    public boolean open(Component parent, Object destination, Map<String, Map<Integer, String>> recordDescriptorList, boolean overwrite)
            throws Exception {
        Map<String, Map<Integer, String>> withError = new LinkedHashMap<>();
        if (recordDescriptorList != null) {
            for (Map.Entry<String, Map<Integer, String>> e : recordDescriptorList.entrySet()) {
                Map<Integer, String> cols = new LinkedHashMap<>(e.getValue());
                cols.put(cols.size(), "Fehler");
                withError.put(e.getKey(), cols);
            }
        }
        Object target = destination instanceof String s && !s.endsWith("_Fehler.xlsx") ? s.replaceFirst("(\\.[^./\\\\]*)?$", "_Fehler.xlsx") : destination;
        return super.open(parent, target, withError, overwrite);
    }

    /** The record as read, with the message in the column "Fehler". */
    @Override
    public void write(String sheetName, Object record, String... additionalColumns) throws Exception {
        @SuppressWarnings("unchecked")
        Map<String, Object> copy = new LinkedHashMap<>((Map<String, Object>) record);
        copy.put("Fehler", String.join(" ", additionalColumns));
        super.write(sheetName, copy);
    }

    @Override
    public String getName() {
        return "Excel-Fehlerliste";
    }
}
