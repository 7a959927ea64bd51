/*
 * Imports and exports Rubrik records for the user's manHH. On import, each record map goes through
 * the import filter, and its DtaRubrik is inserted into or updated in the RubrikCache. Keys of
 * inserted rows are kept at the front of undoList for later deletion through RBKPUT. On export,
 * RBKQRY is paged, and the bewegung and aenderbar columns are dropped when the feature is not
 * licensed.
 */
package de.ixnovo.Kai.filterCtrl;

import de.ixnovo.Kai.AnlBuProxy;
import de.ixnovo.Kai.MessageFactory;
import de.ixnovo.Kai.cache.RubrikCache;
import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.data.DtaCountData;
import de.ixnovo.Kai.data.DtaMandantPKey;
import de.ixnovo.Kai.data.DtaRubrik;
import de.ixnovo.Kai.data.DtaRubrikPKey;
import de.ixnovo.Kai.filter.IExportFilter;
import de.ixnovo.Kai.filter.IImportFilter;
import de.ixnovo.Kai.filter.standard.Rubrik;
import de.ixnovo.halloServer.messages.B3MessagePutRequest;
import de.ixnovo.halloServer.messages.B3MessageQryRequest;
import de.ixnovo.halloServer.messages.B3MessageQryResponse;

import java.util.Map;

import javax.swing.JOptionPane;

public class RubrikCtrl extends FilterCtrl<Rubrik> {
	/**
	 * Once set by the first non-null record, the extra-column prompt is not shown again.
	 */
	private boolean bChecked = false;
	
	@Override
	protected int getExportRecordCount() throws Exception {
		DialogController dc = DialogController.getInstance();
		B3MessageQryRequest req = MessageFactory.newQryReq(MessageFactory.qryRbkReq);
		B3MessageQryResponse resp = MessageFactory.newQryResp(MessageFactory.qryCountResp);
		((DtaMandantPKey)req.sKey).copyFrom(dc.user.getManHH());
		int returnCode = dc.con.anfragen3("RBKQRY","CNT",req,resp);
		if(returnCode == 0) return ((DtaCountData)resp.getZeile(0)).count.getContent();
		throw new RuntimeException(AnlBuProxy.getInstance().getMessage());
	}

	@Override
	protected int getImportRecordCount() throws Exception {
		return reader.getRecordCount();
	}

	@Override
	public String getType() {
		return "Rubrik";
	}

	@Override
	protected boolean processExportRecord() throws Exception {
		DialogController dc = DialogController.getInstance();
		B3MessageQryRequest req = MessageFactory.newQryReq(MessageFactory.qryRbkReq);
		B3MessageQryResponse resp = MessageFactory.newQryResp(MessageFactory.qryRbkResp);
		((DtaMandantPKey)req.sKey).copyFrom(dc.user.getManHH());

		int returnCode = dc.con.anfragen3("RBKQRY","IQRY",req,resp);
		// Pages are read until the server returns an error or an empty page; a cancel in the
		// progress monitor stops the export between rows.
		while(returnCode == 0 && resp.count.getContent() != 0) {
			for(int i = 0;i < resp.count.getContent();i++) {
				if(progressMonitor.isCanceled()) return false;

				DtaRubrik dtaRubrik = new DtaRubrik();
				dtaRubrik.copyFrom(resp.getZeile(i));

				Map map = (Map)((IExportFilter)filter).processExportRecord(new Object[] { dtaRubrik });
				// Without the licence, these two columns never reach the file, which matches the
				// lower column limit used on import.
				if(!dc.isFeatureBewegLicensed) {
					map.remove("bewegung");
					map.remove("aenderbar");
				}
				writer.write(filter.getExportName(),map);
				protocol("EXP",dtaRubrik.pKey.rubrik.toString().trim(),dtaRubrik.data.bezeichnung.toString());
			}
			// A page with fewer rows than zeile can hold is the last; otherwise the response token
			// is copied in so the next call continues after it.
			if(resp.count.getContent() < resp.zeile.length) break;
			req.token.copyFrom(resp.token);

			returnCode = dc.con.anfragen3("RBKQRY","IQRY",req,resp);
		}
		// Every path returns false, including a completed export.
		return false;
	}

	@Override
	protected boolean processImportRecord(Object record) throws Exception {
		if(record != null) {
			DialogController dc = DialogController.getInstance();		
			Map m = (Map)record;
			// The allowed column count is 7 with the licence and 5 without; a 6-entry map prompts
			// only when the feature is unlicensed.
			if(!bChecked && m.size() > (dc.isFeatureBewegLicensed ? 7 : 5)) {
				int i = JOptionPane.showConfirmDialog(getDesktopPane(), "Die Datei enthält mehr Spalten als benötigt.\n\nMöchten Sie die Datei wirklich importieren?", "Richtige Datei?", JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE);
				if(i != 0) throw new ImportAbortException();
			}
			bChecked = true;		
			Object[] data = ((IImportFilter)filter).processImportRecord(record);

			// The filter's result is read as the DtaRubrik at index 0 and the operation code at
			// index 1.
			DtaRubrik dta = (DtaRubrik)data[0];
			String optCod = data[1].toString();

			try {
				RubrikCache rubrikCache = dc.cacheManager.get(RubrikCache.class);
				// Any code other than IWRT goes to update and is logged as UPD.
				if(optCod.equals("IWRT")) {
					rubrikCache.insert(dta);
				} else {
					rubrikCache.update(dta);
				}
				// Inserted keys go to index 0, so undo deletes them in reverse insert order.
				if(optCod.equals("IWRT")) undoList.add(0,dta.pKey);
				protocol(data[1].equals("IWRT") ? "INS" : "UPD",dta.pKey.rubrik.toString().trim(),dta.data.bezeichnung.toString());
				return true;
			} catch(Exception e) {
				// A failure from the cache or the protocol is reported under the rubrik code and
				// ends this record.
				throw new ImportException(dta.pKey.rubrik.toString(),e.getMessage());
			}
		}
		return false;
	}

	@Override
	protected boolean processUndoRecord(Object o) throws Exception {
		// The key is cast without a type check, so a key of any other type raises
		// ClassCastException.
		DtaRubrikPKey pKey = (DtaRubrikPKey)o;
		B3MessagePutRequest req = MessageFactory.newPutReq(MessageFactory.putRbkReq);
		((DtaRubrikPKey)req.getPKeyZeile(0)).copyFrom(pKey);
		undoDelete("RBKPUT",req,pKey.rubrik.toString());
		protocol("DEL",pKey.rubrik.toString(),"");
		return true;
	}
}
