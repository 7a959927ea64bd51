/*
 * Exports and imports label definitions on three levels (types, layouts per type, and display
 * elements per layout) as three named sheets, using the reader, writer, filter, progressMonitor,
 * undoList and protocol inherited from FilterCtrl. Export first totals three server count queries,
 * then walks the caches type by type, nesting layouts and positions inside. It writes only records
 * whose client key matches the logged-in user's. Import runs each record through the filter to get
 * an object and an action marker, then inserts or updates it in the matching cache. Each inserted
 * object is put at the front of undoList, where processUndoRecord deletes it again by key.
 */
package de.ixnovo.Kai.filterCtrl;

import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.Kai.MessageFactory;
import de.ixnovo.Kai.cache.EtiLayCache;
import de.ixnovo.Kai.cache.EtiPosCache;
import de.ixnovo.Kai.cache.EtiTypCache;
import de.ixnovo.Kai.cache.cacheFilter.CacheFilterModes;
import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.data.DtaCountData;
import de.ixnovo.Kai.data.DtaEtiLay;
import de.ixnovo.Kai.data.DtaEtiLayPKey;
import de.ixnovo.Kai.data.DtaEtiPos;
import de.ixnovo.Kai.data.DtaEtiTyp;
import de.ixnovo.Kai.data.DtaEtiTypPKey;
import de.ixnovo.Kai.data.DtaMandantPKey;
import de.ixnovo.Kai.filter.IExportFilter;
import de.ixnovo.Kai.filter.IImportFilter;
import de.ixnovo.halloServer.messages.B3MessageQryRequest;
import de.ixnovo.halloServer.messages.B3MessageQryResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EtikettenCtrl extends FilterCtrl<Object>
{
	/**
	 * These sheet names are used for writing export rows, counting import rows and selecting
	 * import sheets. An import workbook must contain all three, or getImportRecordCount aborts.
	 */
	private static final String SHEET_ETITYP = "Etikettentypen";
	private static final String SHEET_ETILAY = "Etikettenlayouts";
	private static final String SHEET_ETIPOS = "Darstellungselemente";

	@Override
	protected int getExportRecordCount() throws Exception
	{
		DialogController dc = DialogController.getInstance();
		// The same response object is reused for all three count queries. Each later query runs
		// only if the previous one returned status 0, and any other status throws with the
		// connection's message. Example: 4 types, 10 layouts and 25 positions give 39.
		B3MessageQryRequest req = MessageFactory.newQryReq(MessageFactory.qryEttReq);
		B3MessageQryResponse resp = MessageFactory.newQryResp(MessageFactory.qryCountResp);
		((DtaMandantPKey)req.sKey).copyFrom(dc.user.getManHH());
		int result = 0;
		// Etikettentypen
		if (dc.con.anfragen3("ETTQRY","CNT",req,resp) == 0)
		{
			// Only the first response row is read as the count.
			DtaCountData d = (DtaCountData) resp.getZeile(0); 
			result = d.count.getContent();
			// Etikettenlayouts
			req = MessageFactory.newQryReq(MessageFactory.qryEtlReq);
			((DtaEtiTypPKey)req.sKey).manHH.copyFrom(dc.user.getManHH());
			if (dc.con.anfragen3("ETLQRY","CNT",req,resp) == 0)
			{
				d = (DtaCountData) resp.getZeile(0); 
				result += d.count.getContent();
				// Darstellungselemente
				req = MessageFactory.newQryReq(MessageFactory.qryEtpReq);
				((DtaEtiLayPKey)req.sKey).etiTypPKey.manHH.copyFrom(dc.user.getManHH());
				if (dc.con.anfragen3("ETPQRY","CNT",req,resp) == 0)
				{
					d = (DtaCountData) resp.getZeile(0); 
					result += d.count.getContent();
				}
				else
					throw new Exception(dc.con.getMessage());
			}
			else
				throw new Exception(dc.con.getMessage());
		}
		else
			throw new Exception(dc.con.getMessage());
		return result;
	}

	/**
	 * Adds up the rows of the three sheets. A missing or unreadable sheet aborts the whole import
	 * with a message naming that sheet, and the underlying exception is dropped.
	 */
	@Override
	protected int getImportRecordCount() throws Exception
	{
		// Etikettentypen
		int cnt = 0;
		try { cnt = reader.getRecordCount(SHEET_ETITYP); }
		catch(Exception x) { throw new ImportAbortException(null, "Datenblatt \""+SHEET_ETITYP+"\" nicht vorhanden."); }
		// Etikettenlayouts
		try { cnt += reader.getRecordCount(SHEET_ETILAY); }
		catch(Exception x) { throw new ImportAbortException(null, "Datenblatt \""+SHEET_ETILAY+"\" nicht vorhanden."); }
		// Darstellungselemente
		try { cnt += reader.getRecordCount(SHEET_ETIPOS); }
		catch(Exception x) { throw new ImportAbortException(null, "Datenblatt \""+SHEET_ETIPOS+"\" nicht vorhanden."); }
		return cnt;
	}

	@Override
	public String getType() { return "Etiketten"; }

	/**
	 * Writes the entire export in one call and always returns false, including on cancel. Cancel
	 * is checked per type and per layout but not per position, so once a layout is reached all its
	 * positions are written.
	 */
	@Override
	protected boolean processExportRecord() throws Exception
	{
		DialogController dc = DialogController.getInstance();
		Map<String,DtaEtiTyp> etiTypMap = dc.cacheManager.get(EtiTypCache.class).getAll(dc.user.getManHH());
		for (DtaEtiTyp dtaEtiTyp : etiTypMap.values())
		{
			if (progressMonitor.isCanceled()) return false;
			if (dtaEtiTyp.pKey.manHH.isContentEqual(dc.user.getManHH()))
			{
				writer.write(SHEET_ETITYP,((IExportFilter)filter).processExportRecord(new Object[]{dtaEtiTyp}));
				protocol("EXP",dtaEtiTyp.pKey.etityp.toString().trim(),dtaEtiTyp.data.bezeichnung.toString());
			}
			// Layouts are fetched even when their type failed the client check above, and the same
			// holds for positions below. Each level is filtered on its own.
			Map<String,DtaEtiLay> etiLayMap = dc.cacheManager.get(EtiLayCache.class)
					.getAll(dtaEtiTyp.pKey, CacheFilterModes.EXTENDEDVIEW);
			for (DtaEtiLay dtaEtiLay : etiLayMap.values())
			{
				if (progressMonitor.isCanceled()) return false;
				if (dtaEtiLay.pKey.etiTypPKey.manHH.isContentEqual(dc.user.getManHH()))
				{
					writer.write(SHEET_ETILAY,((IExportFilter)filter).processExportRecord(new Object[]{dtaEtiLay}));
					protocol("EXP",dtaEtiTyp.pKey.etityp.toString().trim()+"-"+dtaEtiLay.pKey.etilay.toString().trim(), dtaEtiLay.data.bezeichnung.toString());
				}
				Map<String,DtaEtiPos> etiPosMap = dc.cacheManager.get(EtiPosCache.class)
						.getAll(dtaEtiLay.pKey, CacheFilterModes.EXTENDEDVIEW);
				for (DtaEtiPos dtaEtiPos : etiPosMap.values())
				if (dtaEtiPos.pKey.etiLayPKey.etiTypPKey.manHH.isContentEqual(dc.user.getManHH()))
				{
					writer.write(SHEET_ETIPOS,((IExportFilter)filter).processExportRecord(new Object[]{dtaEtiPos}));
					// Unlike type and layout keys, positions are not trimmed in the protocol key.
					protocol("EXP",dtaEtiTyp.pKey.etityp.toString().trim()+"-"+dtaEtiLay.pKey.etilay.toString().trim()+"-"+dtaEtiPos.pKey.xpos+"-"+dtaEtiPos.pKey.ypos,
							"Position "+dtaEtiPos.pKey.xpos+"-"+dtaEtiPos.pKey.ypos);
				}
			}
		}
		return false;
	}

	/**
	 * Returns false for a null record or an unknown object type, and true once a record is stored.
	 * data[1] equal to "IWRT" means insert, and anything else means update. Any failure is
	 * rethrown as ImportException, keyed by the record's identifiers and carrying the cause's
	 * message.
	 */
	@Override
	protected boolean processImportRecord(Object record) throws Exception
	{
		if (record != null)
		{
			Object[] data = ((IImportFilter)filter).processImportRecord(record);
			if (data[0] instanceof DtaEtiTyp)
			{
				DtaEtiTyp dta = (DtaEtiTyp)data[0];
				try
				{
	    			EtiTypCache cache = DialogController.getInstance().cacheManager.get(EtiTypCache.class);
	    			if (data[1].equals("IWRT"))
	    			{
	    	            cache.insert(dta);
	    	            undoList.add(0, dta);
	    			}
	    			else cache.update(dta);
	    			protocol((data[1].equals("IWRT")) ? "INS" : "UPD",dta.pKey.etityp.toString().trim(),dta.data.bezeichnung.toString());
		        }
				catch(Exception x)
				{
					throw new ImportException(dta.pKey.etityp.toString().trim(),x.getMessage());
				}
			}
			else if (data[0] instanceof DtaEtiLay)
			{
				DtaEtiLay dta = (DtaEtiLay)data[0];
				try
				{
	    			EtiLayCache cache = DialogController.getInstance().cacheManager.get(EtiLayCache.class);
	    			// Etikettentyp vorhanden?
	    			EtiTypCache etiTypCache = DialogController.getInstance().cacheManager.get(EtiTypCache.class);
	    			// This check throws inside the try, so the catch below wraps it again with the
	    			// combined type-layout key and the same message.
	    			if (etiTypCache.get(dta.pKey.etiTypPKey) == null)
	    				throw new ImportException(dta.pKey.etilay.toString().trim(),"Etikettentyp "+dta.pKey.etiTypPKey.etityp.toString().trim()+" nicht vorhanden.");
	    			
	    			// einfuegen oder update
	    			if (data[1].equals("IWRT"))
	    			{
	    	            cache.insert(dta);
	    	            undoList.add(0, dta);
	    			}
	    			else
	    			{
	    				// Updating an existing layout removes all of its positions, so only
	    				// positions imported afterwards remain. getSelectedImportSheetList puts
	    				// layouts before positions. Updates and these deletions are not added to
	    				// undoList.
	    				cache.update(dta);
	    				EtiPosCache etiPosCache = DialogController.getInstance().cacheManager.get(EtiPosCache.class);
	    				// alle vorhandenen Positionen entfernen
	    				etiPosCache.deleteAll(dta.pKey);
	    			}
	    			protocol((data[1].equals("IWRT")) ? "INS" : "UPD",dta.pKey.etiTypPKey.etityp.toString().trim()+"-"+dta.pKey.etilay.toString().trim(),dta.data.bezeichnung.toString());
		        }
				catch(Exception x)
				{
					throw new ImportException(dta.pKey.etiTypPKey.etityp.toString().trim()+"-"+dta.pKey.etilay.toString().trim(),x.getMessage());
				}
			}
			else if (data[0] instanceof DtaEtiPos)
			{
				DtaEtiPos dta = (DtaEtiPos)data[0];
				try
				{
	    			EtiPosCache cache = DialogController.getInstance().cacheManager.get(EtiPosCache.class);
	    			// pruefen, ob Layout vorhanden ist
	    			EtiLayCache etiLayCache = DialogController.getInstance().cacheManager.get(EtiLayCache.class);
	    			// The parent layout must already exist in the cache, either from before or
	    			// from an earlier layout row of this import.
	    			if (etiLayCache.get(dta.pKey.etiLayPKey) == null)
	    				throw new ImportException(dta.pKey.xpos.toString().trim()+"/"+dta.pKey.ypos.toString().trim(),
	    						"Etikettenlayout "+dta.pKey.etiLayPKey.etilay.toString().trim()+" nicht vorhanden.");
	    			
	    			// update oder insert
	    			if (data[1].equals("IWRT"))
	    			{
	    	            cache.insert(dta);
	    	            undoList.add(0, dta);
	    			}
	    			else
	    			{
	    				cache.update(dta);
	    			}
	    			protocol((data[1].equals("IWRT")) ? "INS" : "UPD",dta.pKey.etiLayPKey.etiTypPKey.etityp.toString().trim()+"-"+dta.pKey.etiLayPKey.etilay.toString().trim()+"-"+dta.pKey.xpos.toString()+"-"+dta.pKey.ypos.toString(),
	    					"Position "+dta.pKey.xpos.toString()+"-"+dta.pKey.ypos.toString());
		        }
				catch(Exception x)
				{
					// The full exception is logged only when the log level is above 200. The
					// rethrow carries only its message.
					if (B2Protocol.getLogLevel() > 200) B2Protocol.getInstance().error(x);
					throw new ImportException(dta.pKey.etiLayPKey.etiTypPKey.etityp.toString().trim()+"-"+dta.pKey.etiLayPKey.etilay.toString().trim()+"-"+dta.pKey.xpos.toString()+"-"+dta.pKey.ypos.toString(),x.getMessage());
				}
			}
			else return false;
			
			return true;
		}
		return false;
	}

	/**
	 * Removes an inserted object by its primary key from the cache for its type. Returns false for
	 * any other object, so nothing is deleted.
	 */
	@Override
	protected boolean processUndoRecord(Object o) throws Exception
	{
		if (o instanceof DtaEtiTyp)
		{
			DtaEtiTyp dtaEtiTyp = (DtaEtiTyp)o;
			EtiTypCache cache = DialogController.getInstance().cacheManager.get(EtiTypCache.class);
			cache.delete(dtaEtiTyp.pKey);
		}
		else if (o instanceof DtaEtiLay)
		{
			DtaEtiLay dtaEtiLay = (DtaEtiLay)o;
			EtiLayCache cache = DialogController.getInstance().cacheManager.get(EtiLayCache.class);
			cache.delete(dtaEtiLay.pKey);
		}
		else if (o instanceof DtaEtiPos)
		{
			DtaEtiPos dtaEtiPos = (DtaEtiPos)o;
			EtiPosCache cache = DialogController.getInstance().cacheManager.get(EtiPosCache.class);
			cache.delete(dtaEtiPos.pKey);
		}
		else return false;
		return true;
	}

	/**
	 * Returns only the sheets present in the import file. They are always in the order types,
	 * layouts, positions, whatever their order in the workbook.
	 */
	@Override
	public List<String> getSelectedImportSheetList()
	{
		List<String> result = new ArrayList<>();
		if (importSheetNames.contains(SHEET_ETITYP))
			result.add(SHEET_ETITYP);
		if (importSheetNames.contains(SHEET_ETILAY))
			result.add(SHEET_ETILAY);
		if (importSheetNames.contains(SHEET_ETIPOS))
			result.add(SHEET_ETIPOS);
		return result;
	}
}
