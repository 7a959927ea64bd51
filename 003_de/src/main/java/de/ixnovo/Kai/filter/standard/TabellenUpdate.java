/*
 * Keeps Tabellen's column mapping but stamps every record "IUPD" with no cache lookup, unlike
 * TabellenInsertUpdate.
 */
package de.ixnovo.Kai.filter.standard;

/**
 * Speicherfilter für Tabellen Veränderung
 */
public class TabellenUpdate extends Tabellen {
    @Override
    public Object[] processImportRecord(Object record) throws Exception {
        Object[] result = super.processImportRecord(record);
        result[1] = "IUPD";
        return result;
    }

    @Override
    public String getImportName() {
        return "Tabellen Veränderung";
    }

    @Override
    public int getImportMode() {
        return UPDATE;
    }

    @Override
    public String getExportName() {
        return null;
    }
}
