/*
 * Variant of the Rubrik import that only changes existing Rubriken. It reports UPDATE as its mode,
 * and its getOpecod rejects any record whose Rubrik is not in the cache, returning IUPD otherwise.
 */
package de.ixnovo.Kai.filter.standard;

import de.ixnovo.DataItems.B3DataGroupItem;
import de.ixnovo.Kai.cache.RubrikCache;
import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.data.DtaRubrik;
import de.ixnovo.Kai.data.DtaRubrikPKey;
import de.ixnovo.Kai.filterCtrl.ImportException;

public class RubrikUpdate extends Rubrik {

	@Override
	public String getImportName() {
		return "Rubriken Veränderung";
	}

	@Override
	public int getImportMode() {
		return UPDATE;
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
		// A Rubrik missing from the cache fails the record with "Rubrik nicht vorhanden", tagged
		// with its code.
		if (dtaRubrik==null)
			throw new ImportException(dtaRubrikPKey.rubrik.getContent(),"Rubrik nicht vorhanden.");
		
		return "IUPD";
	}

}
