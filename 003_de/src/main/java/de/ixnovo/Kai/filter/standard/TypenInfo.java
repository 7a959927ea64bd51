/*
 * Stores field values for main types and subtypes as DtaTabellen entries and reads them back as
 * rows with the columns TYP, UTYP, FELD and WERT. The literal in key1 tells the two layouts apart:
 * "TYP" entries keep the field in key3, while "UTYP" entries keep the subtype in key3 and the
 * field in key4. Import always proposes "IWRT", and the InsertUpdate and Update subclasses replace
 * that marker.
 */
package de.ixnovo.Kai.filter.standard;

import de.ixnovo.Basics.B2Convert;
import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.data.DtaTabellen;
import de.ixnovo.Kai.filter.IExportFilter;
import de.ixnovo.Kai.filter.IImportFilter;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Speicherfilter für Typen Info
 */
public class TypenInfo implements IImportFilter, IExportFilter {
    @Override
    public int getImportMode() {
        return INSERT;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Object[] processImportRecord(Object record) throws Exception {
        Map<String, String> recordMap = (Map<String, String>) record;

        String typ = recordMap.get("TYP");
        String utyp = recordMap.get("UTYP");
        String feld = recordMap.get("FELD");
        String wert = recordMap.get("WERT");

        DtaTabellen dtaTabellen = new DtaTabellen();
        // The entry is bound to the current user's manHH rather than to any column of the row.
        dtaTabellen.pKey.manHH.copyFrom(DialogController.getInstance().user.getManHH());

        // An empty, whitespace-only or missing (null) UTYP stores the field under the main type in
        // key3.
        if (utyp == null || utyp.trim().length() == 0) {
            dtaTabellen.pKey.key1.fromExternalString("TYP");
            dtaTabellen.pKey.key2.fromExternalString(typ);
            dtaTabellen.pKey.key3.fromExternalString(feld);
            dtaTabellen.data.daten.fromExternalString(wert);
        } else {
            // For example, TYP "A", UTYP "B" and FELD "F" give key1 "UTYP", key2 "A", key3 "B" and
            // key4 "F", with WERT as the content.
            dtaTabellen.pKey.key1.fromExternalString("UTYP");
            dtaTabellen.pKey.key2.fromExternalString(typ);
            dtaTabellen.pKey.key3.fromExternalString(utyp);
            dtaTabellen.pKey.key4.fromExternalString(feld);
            dtaTabellen.data.daten.fromExternalString(wert);
        }

        return new Object[] { dtaTabellen, "IWRT" };
    }

    @Override
    public String getExportName() {
        return "Typen Info";
    }

    @Override
    public String getImportName() {
        return "Typen Info Neuanlage";
    }

    @Override
    public Object processExportRecord(Object[] data) throws Exception {
        DtaTabellen dtaTabellen = (DtaTabellen) data[0];

        LinkedHashMap<String, String> result = new LinkedHashMap<>();
        // key1 is trimmed before the comparison, so a padded stored value still matches; an entry
        // whose key1 is neither literal yields an empty map.
        if ("TYP".equals(dtaTabellen.pKey.key1.getContent().trim())) {
            result.put("TYP", B2Convert.withoutTrailingBlanks(dtaTabellen.pKey.key2.getContent()));
            // UTYP is exported as empty text, which sends the row back into the main-type layout
            // when it is imported again.
            result.put("UTYP", "");
            result.put("FELD", B2Convert.withoutTrailingBlanks(dtaTabellen.pKey.key3.getContent()));
            result.put("WERT", B2Convert.withoutTrailingBlanks(dtaTabellen.data.daten.getContent()));
        } else if ("UTYP".equals(dtaTabellen.pKey.key1.getContent().trim())) {
            result.put("TYP", B2Convert.withoutTrailingBlanks(dtaTabellen.pKey.key2.getContent()));
            result.put("UTYP", B2Convert.withoutTrailingBlanks(dtaTabellen.pKey.key3.getContent()));
            result.put("FELD", B2Convert.withoutTrailingBlanks(dtaTabellen.pKey.key4.getContent()));
            result.put("WERT", B2Convert.withoutTrailingBlanks(dtaTabellen.data.daten.getContent()));
        }

        return result;
    }

    public Map<Integer, String> createRecordDescriptor() {
        throw new RuntimeException("not used!");
    }

    @Override
    public Map<String, Map<Integer, String>> createRecordDescriptorList(Object... params) {
        Map<String, Map<Integer, String>> result = new LinkedHashMap<>();
        Map<Integer, String> ird;

        int colIdx;

        ird = new LinkedHashMap<>();
        // There is one descriptor keyed by getExportName(), with columns 0 to 3 in the same order
        // as the export map; params is not read.
        result.put(getExportName(), ird);
        colIdx = 0;
        ird.put(colIdx++, "TYP");
        ird.put(colIdx++, "UTYP");
        ird.put(colIdx++, "FELD");
        ird.put(colIdx++, "WERT");

        return result;
    }
}
