/*
 * Reuses the base info mapping, then decides for each record whether to update or insert by
 * looking up the built key in the TabellenCache.
 */
package de.ixnovo.Kai.filter.standard;

import de.ixnovo.Kai.Methods;
import de.ixnovo.Kai.cache.TabellenCache;
import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.data.DtaTabellen;
import de.ixnovo.Kai.filterCtrl.ImportException;

/**
 * Der Org.-Einheiten-Info-Neuanlage-Import des KAI-Filter-Standards.
 */
public class OrgEinheitInfoInsertUpdate extends OrgEinheitInfo {
	@Override
	public Object[] processImportRecord(Object record) throws Exception {
		Object[] result = super.processImportRecord(record);
		DialogController dc = DialogController.getInstance();
		DtaTabellen dtaTabellen = (DtaTabellen)result[0];

		// vorhandene Einträge werden geändert, fehlende neu angelegt
		try {
			// A cache hit means the entry exists, so the action becomes "IUPD"; otherwise it is
			// "IWRT".
			if (dc.cacheManager.get(TabellenCache.class).get(dtaTabellen.pKey)!=null) {
				result[1] = "IUPD";
			} else {
				result[1] = "IWRT";
			}
		}
		catch (Exception e) {
			// Any lookup failure becomes an ImportException that names the key as text and carries
			// dc.con.getMessage().
			throw new ImportException(Methods.key2ViewString(dtaTabellen.pKey), dc.con.getMessage());
		}

		return result;
	}

	@Override
	public String getImportName() {
		return "Org.-Einheiten Info Neuanlage & Veränderung";
	}

	@Override
	public int getImportMode() {
		return INSERT | UPDATE;
	}
	
	@Override
	public String getExportName() {
		// Overrides the inherited export name with null.
		return null;
	}
}
