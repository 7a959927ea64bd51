/*
 * Keeps TypenInfo's field layout but marks each record "IUPD" without consulting the cache, unlike
 * TypenInfoInsertUpdate.
 */
package de.ixnovo.Kai.filter.standard;

/**
 * Speicherfilter für Typen Info Veränderung
 */
public class TypenInfoUpdate extends TypenInfo {
    @Override
    public Object[] processImportRecord(Object record) throws Exception {
        Object[] result = super.processImportRecord(record);
        result[1] = "IUPD";
        return result;
    }

    @Override
    public String getImportName() {
        return "Typen Info Veränderung";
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
