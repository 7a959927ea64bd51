/*
 * Converts between rows of named text columns and DtaTabellen entries, in both directions.
 * processImportRecord fills the key parts and the content from the columns and always proposes
 * "IWRT". processExportRecord writes the same columns back, and createRecordDescriptorList lists
 * them in order under the export name. Subclasses reuse the import mapping and replace only the
 * marker, the mode and the names.
 */
package de.ixnovo.Kai.filter.standard;

import de.ixnovo.Basics.B2Convert;
import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.data.DtaTabellen;
import de.ixnovo.Kai.filter.IExportFilter;
import de.ixnovo.Kai.filter.IImportFilter;

import java.util.LinkedHashMap;
import java.util.Map;

public class Tabellen implements IImportFilter, IExportFilter {

    @Override
    public int getImportMode() {
        return INSERT;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Object[] processImportRecord(Object record) throws Exception {
        Map<String, String> recordMap = (Map<String, String>) record;

        DtaTabellen dtaTabellen = new DtaTabellen();
        // The entry is bound to the current user's manHH from the DialogController, not to any
        // column of the record.
        dtaTabellen.pKey.manHH.copyFrom(DialogController.getInstance().user.getManHH());
        // Columns are offset by one against the key parts: "Tabelle" fills key1, and "Schlüssel 1"
        // to "Schlüssel 5" fill key2 to key6, so "Schlüssel 3" lands in key4.
        dtaTabellen.pKey.key1.fromExternalString(recordMap.get("Tabelle"));
        dtaTabellen.pKey.key2.fromExternalString(recordMap.get("Schlüssel 1"));
        dtaTabellen.pKey.key3.fromExternalString(recordMap.get("Schlüssel 2"));
        dtaTabellen.pKey.key4.fromExternalString(recordMap.get("Schlüssel 3"));
        dtaTabellen.pKey.key5.fromExternalString(recordMap.get("Schlüssel 4"));
        dtaTabellen.pKey.key6.fromExternalString(recordMap.get("Schlüssel 5"));
        dtaTabellen.data.daten.fromExternalString(recordMap.get("Inhalt"));

        // The marker is always "IWRT" here; TabellenInsertUpdate and TabellenUpdate replace it
        // after calling this method.
        return new Object[] { dtaTabellen, "IWRT" };
    }

    @Override
    public String getExportName() {
        return "Tabellen";
    }

    @Override
    public String getImportName() {
        return "Tabellen Neuanlage";
    }

    @Override
    public Object processExportRecord(Object[] data) throws Exception {
        DtaTabellen dtaTabellen = (DtaTabellen) data[0];

        // A LinkedHashMap keeps the columns in the same order as createRecordDescriptorList. The
        // names match the import keys, so an exported row can be read back in.
        LinkedHashMap<String, String> result = new LinkedHashMap<>();
        result.put("Tabelle", B2Convert.withoutTrailingBlanks(dtaTabellen.pKey.key1.getContent()));
        result.put("Schlüssel 1", B2Convert.withoutTrailingBlanks(dtaTabellen.pKey.key2.getContent()));
        result.put("Schlüssel 2", B2Convert.withoutTrailingBlanks(dtaTabellen.pKey.key3.getContent()));
        result.put("Schlüssel 3", B2Convert.withoutTrailingBlanks(dtaTabellen.pKey.key4.getContent()));
        result.put("Schlüssel 4", B2Convert.withoutTrailingBlanks(dtaTabellen.pKey.key5.getContent()));
        result.put("Schlüssel 5", B2Convert.withoutTrailingBlanks(dtaTabellen.pKey.key6.getContent()));
        result.put("Inhalt", B2Convert.withoutTrailingBlanks(dtaTabellen.data.daten.getContent()));
        return result;
    }

    @Override
    public Map<String, Map<Integer, String>> createRecordDescriptorList(Object... params) {
        Map<String, Map<Integer, String>> result = new LinkedHashMap<>();
        Map<Integer, String> ird;

        int colIdx;

        ird = new LinkedHashMap<>();
        // The single descriptor is keyed by getExportName(), so a subclass that returns null there
        // files it under a null key; params is not read.
        result.put(getExportName(), ird);
        colIdx = 0;
        ird.put(colIdx++, "Tabelle");
        ird.put(colIdx++, "Schlüssel 1");
        ird.put(colIdx++, "Schlüssel 2");
        ird.put(colIdx++, "Schlüssel 3");
        ird.put(colIdx++, "Schlüssel 4");
        ird.put(colIdx++, "Schlüssel 5");
        ird.put(colIdx++, "Inhalt");

        return result;
    }
}
