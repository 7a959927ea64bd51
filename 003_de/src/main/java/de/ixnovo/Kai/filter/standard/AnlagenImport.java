/*
 * Import filter for assets that passes each record to CtrlAnl.createInvByAnl and returns its array
 * unchanged. Both insert and update are allowed. Export returns null and no record descriptors are
 * provided.
 */
package de.ixnovo.Kai.filter.standard;

import de.ixnovo.DataItems.B3DataGroupItem;
import de.ixnovo.Kai.client.anl.CtrlAnl;
import de.ixnovo.Kai.filter.IExportFilter;
import de.ixnovo.Kai.filter.IImportFilter;

import java.util.Map;

/**
 * Import für Anlagen
 *
 */
public class AnlagenImport implements IImportFilter, IExportFilter {
	
	@Override
	public Object[] processImportRecord(Object record) throws Exception {
		// The record must be a B3DataGroupItem, or the cast throws ClassCastException; true is
		// passed through as given.
		return CtrlAnl.createInvByAnl((B3DataGroupItem)record, true);
	}

	@Override
	public Object processExportRecord(Object[] record) throws Exception {
		// Always returns null, so export through this filter yields no data.
		return null;
	}

	@Override
	public String getImportName() {
        return "Import Anlagen";
	}

	@Override
	public String getExportName() {
        return "Import Anlagen";
	}

	@Override
	public int getImportMode() {
		// INSERT | UPDATE gives 3, allowing both new and existing records.
		return INSERT | UPDATE;
	}

	@Override
	public Map<String, Map<Integer, String>> createRecordDescriptorList(Object...listIn) {
		return null;
	}

}
