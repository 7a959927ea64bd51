/*
 * Variant of the Rubrik import that accepts both new and existing Rubriken. It reports INSERT and
 * UPDATE as its mode and overrides getOpecod so the operation code follows the cache lookup.
 */
package de.ixnovo.Kai.filter.standard;

import de.ixnovo.DataItems.B3DataGroupItem;
import de.ixnovo.Kai.cache.RubrikCache;
import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.data.DtaRubrik;
import de.ixnovo.Kai.data.DtaRubrikPKey;

public class RubrikInsertUpdate extends Rubrik {

	@Override
	public String getImportName() {
		return "Rubriken Neuanlage & Veränderung";
	}

	@Override
	public int getImportMode() {
		return INSERT | UPDATE;
	}

	/**
	 * Bestimme OPECOD.
	 */
	@Override
	protected String getOpecod(B3DataGroupItem dataGroupItem) throws Exception {
		DialogController dc = DialogController.getInstance();
		
		final DtaRubrikPKey dtaRubrikPKey = (DtaRubrikPKey) ((DtaRubrik)dataGroupItem).pKey.clone();
		dtaRubrikPKey.manHH.copyFrom(dc.user.getManHH());
		
		// existierenden Rubrik-Code bestimmen
		final DtaRubrik dtaRubrik = dc.cacheManager.get(RubrikCache.class).get(dtaRubrikPKey);
		// A Rubrik found in the cache is updated with IUPD; one not found is written with IWRT.
		if (dtaRubrik!=null)
			return "IUPD";
		else
			return "IWRT";
	}

}
