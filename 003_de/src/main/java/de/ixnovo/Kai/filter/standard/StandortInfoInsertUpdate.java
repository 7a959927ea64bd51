/*
 * Takes the record that StandortInfo builds, whose first slot must hold a DtaTabellen, and sets
 * the marker in the second slot. It asks the TabellenCache whether that entry's key already
 * exists, so one import run can both add and change entries.
 */
package de.ixnovo.Kai.filter.standard;

import de.ixnovo.Kai.Methods;
import de.ixnovo.Kai.cache.TabellenCache;
import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.data.DtaTabellen;
import de.ixnovo.Kai.filterCtrl.ImportException;

/**
 * Speicherfilter für Standortinfo Neuanlage & Veränderung
 */
public class StandortInfoInsertUpdate extends StandortInfo {
    @Override
    public Object[] processImportRecord(Object record) throws Exception {
        // The parent's array is kept as it is, and only slot 1 is overwritten below.
        Object[] result = super.processImportRecord(record);

        DialogController dc = DialogController.getInstance();

        DtaTabellen dtaTabellen = (DtaTabellen) result[0];
        // Eintrag gefunden?
        try {
            if (dc.cacheManager.get(TabellenCache.class).get(dtaTabellen.pKey) != null) {
                result[1] = "IUPD";
            } else {
                result[1] = "IWRT";
            }
            return result;
        } catch (Exception e) {
            // Any failure in the cache lookup becomes an ImportException that names the record by
            // its key text and carries the message taken from dc.con.
            throw new ImportException(Methods.key2ViewString(dtaTabellen.pKey), dc.con.getMessage());
        }
    }

    @Override
    public String getImportName() {
        return "Standort Info Neuanlage & Veränderung";
    }

    @Override
    public int getImportMode() {
        return INSERT | UPDATE;
    }

    @Override
    public String getExportName() {
        return null;
    }
}
