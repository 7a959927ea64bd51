/*
 * Marks every record that StandortInfo produces with "IUPD" and does no cache lookup, unlike
 * StandortInfoInsertUpdate.
 */
package de.ixnovo.Kai.filter.standard;

/**
 * Speicherfilter für Standortinfo Veränderung
 */
public class StandortInfoUpdate extends StandortInfo {
    @Override
    public Object[] processImportRecord(Object record) throws Exception {
        Object[] result = super.processImportRecord(record);
        // This overwrites whatever marker the parent set.
        result[1] = "IUPD";
        return result;
    }

    @Override
    public String getImportName() {
        return "Standort Info Veränderung";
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
