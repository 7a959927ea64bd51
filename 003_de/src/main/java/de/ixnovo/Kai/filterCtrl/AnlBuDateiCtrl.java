/*
 * Imports asset records from a file and can assign each new asset to an inventory item. Each
 * non-empty map record goes through the import filter, which returns the inventory item (possibly
 * null) and the asset field map. The fields are written through AnlBuProxy, the response is mapped
 * back to build the print key, and then the item, if any, is assigned. Column formats for reading
 * the file come from the Dialog tableau; export and undo do nothing.
 */
package de.ixnovo.Kai.filterCtrl;

import de.ixnovo.Basics.B2Convert;
import de.ixnovo.Basics.B2Utils;
import de.ixnovo.Kai.AnlBuProxy;
import de.ixnovo.Kai.XML;
import de.ixnovo.Kai.cache.AnlTableauFieldCache;
import de.ixnovo.Kai.cache.KeyConverter;
import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.client.KaiClient;
import de.ixnovo.Kai.client.anl.CtrlAnl;
import de.ixnovo.Kai.data.DtaAnlTab;
import de.ixnovo.Kai.data.DtaAnlTabField;
import de.ixnovo.Kai.data.DtaInv;
import de.ixnovo.Kai.filter.IImportFilter;
import de.ixnovo.Kai.freeItems.AnlTabField;
import de.ixnovo.halloServer.messages.B3MessagePutRequest;
import de.ixnovo.halloServer.messages.B3MessagePutResponse;

import java.text.Format;
import java.util.HashMap;
import java.util.Map;

/**
 * Dieser Filter importiert Anlagegüter aus einer DATEI.<br>
 */
public class AnlBuDateiCtrl extends FilterCtrl<Object> {

	/**
	 * Set in the constructor. getColumnFormate fetches its own local instance instead.
	 */
	private DialogController dc;
	
	public AnlBuDateiCtrl() throws Exception {
		super();
		dc = DialogController.getInstance();
	}

	/**
	 * Export wird nicht unterstützt
	 *
	 * @see de.ixnovo.Kai.filterCtrl.FilterCtrl#processExport()
	 */
	@Override
	protected void processExport() throws Exception {
	}

	/**
	 * Import aus Datei
	 *
	 * @see de.ixnovo.Kai.filterCtrl.FilterCtrl#processImportRecord(java.lang.Object)
	 */
	protected boolean processImportRecord(Object record) throws Exception {
		// Daten vorhanden
		if (record != null && ((Map<String,String>)record).size() > 0) {
			// The filter must return two elements: the inventory item or null, and the asset field
			// map. Any other length skips the record with false.
			Object[] data = ((IImportFilter) filter).processImportRecord(record);
			if (data.length != 2)
				return false;

			DtaInv dtaInv = (DtaInv) data[0];
			@SuppressWarnings("unchecked")
			Map<String, AnlTabField> mAtf = (Map<String, AnlTabField>) data[1];

			// neuer Request mit Daten
			B3MessagePutRequest req = AnlBuProxy.getInstance().createPutReq(mAtf);
			B3MessagePutResponse resp = AnlBuProxy.getInstance().createPutResp();

			// A zero return code means the asset was stored. The response data is then mapped back
			// into mAtf, so the print key reflects the stored values.
			if (AnlBuProxy.getInstance().anfragen3("ANLPUT", "IWRT", req, resp) == 0) {
				String anlKey;
				XML.mapAnlDta2Atf(resp.data, mAtf);
				anlKey = CtrlAnl.getPrintKey(mAtf);
				protocol("IMP", anlKey, "Anlagegut angelegt.");

				if (dtaInv != null) {
					// Güter zuordnen
					try {
						// Status "X" links the item to the new asset. A failure is rethrown as
						// ImportException carrying the root cause message plus a note that the
						// asset was still created.
						KaiClient.getInstance().getCtrlAnl().setZuordnungStatus(dtaInv, mAtf, null, "X", false, false);
						protocol("ZUO", dtaInv.pKey.nummer.toString(), "Anlagegut " + anlKey + " zugeordnet.");
					} catch (Exception e) {
						Throwable t = B2Utils.getCause(e);
						throw new ImportException("***", dtaInv.pKey.nummer.toString(),
								t.getMessage() + ". Anlagegut " + anlKey + " angelegt.");
					}
				}
				// With a write failure instead, the protocol key is the inventory number when an
				// item exists, otherwise the asset print key.
				return true;
			} else
				if (dtaInv != null)
					throw new ImportException("***", dtaInv.pKey.nummer.toString(), AnlBuProxy.getInstance().getMessage());
				else
					throw new ImportException("***", CtrlAnl.getPrintKey(mAtf), AnlBuProxy.getInstance().getMessage());
		}
		// A null or empty record produces nothing and returns false.
		return false;
	}

	/**
	 * Export wird noch nicht unterstützt
	 *
	 * @see de.ixnovo.Kai.filterCtrl.FilterCtrl#processExportRecord()
	 */
	public boolean processExportRecord() throws Exception {
		return false;
	}

	/**
	 * noch nicht unterstützt
	 *
	 * @see de.ixnovo.Kai.filterCtrl.FilterCtrl#processUndoRecord(java.lang.Object)
	 */
	protected boolean processUndoRecord(Object o) {
		return false;
	}

	/**
	 * wir liefern die Anzahl der Datensätze der Datei
	 *
	 * @see de.ixnovo.Kai.filterCtrl.FilterCtrl#getImportRecordCount()
	 */
	protected int getImportRecordCount() throws Exception {
		// The count is the reader's record count, so progress follows the file rows.
		return reader.getRecordCount();
	}

	/**
	 * Export wird nicht unterstützt
	 *
	 * @see de.ixnovo.Kai.filterCtrl.FilterCtrl#getExportRecordCount()
	 */
	protected int getExportRecordCount() throws Exception {
		return 0;
	}

	@Override
	protected Map<String, Format> getColumnFormate() throws Exception {
		// Keys take the form field name, colon, label; for example, field F1 labeled "Wert" gives
		// "F1:Wert". Each key is mapped to the column format derived from the field's data item.
		Map<String, Format> columnFormate = new HashMap<>();
		
		DialogController dc = DialogController.getInstance();
		// Always the Dialog tableau. If it is missing, the import aborts before any record is
		// read.
		DtaAnlTab dtaAnlTab = CtrlAnl.getDtaAnlTab(dc.cacheManager, dc.user.getBuckrParams(), dc.user.getManHH(), "Dialog");
		if (dtaAnlTab==null)
			throw new ImportAbortException("", "Für die Zuordnung ist ein Dialog-Tableau erforderlich.");
		Map<String, DtaAnlTabField> mDtaAtf = dc.cacheManager.get(AnlTableauFieldCache.class).getAll(KeyConverter.getAnlTableauKey(dc.user.getManHH(), dtaAnlTab.pKey.tabname.toString()));
		// The application id comes from AnlBuProxy, not from the tableau record.
		Map<String, AnlTabField> mAtf = CtrlAnl.createAtfList(AnlBuProxy.getInstance().getApplID(), dtaAnlTab.data.applmode.toString().trim(), true, false, true, true, mDtaAtf);
		mAtf.forEach((k,v) -> columnFormate.put(k+":"+v.getBezeichnung(), B2Convert.item2ColumnFormat(v.getDataItem())));
		
		return columnFormate;
	};	
	
	/* (non-Javadoc)
	 * @see de.ixnovo.Kai.filterCtrl.FilterCtrl#getType()
	 */
	public String getType() {
		return "Überleitung Anlagenbuch aus Datei";
	}

}
