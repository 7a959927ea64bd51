/*
 * Caches rows of auxiliary tables from the server and sends every insert, update and delete to the
 * server before passing the result to the AbstractCache base. Rows are grouped under a parent
 * secondary key derived from their primary key, and loadCacheData fetches a parent's rows page by
 * page using a continuation token. Filters are wrapped in a TabellenCacheFilter, and the filter
 * key includes the key's filter mode. Unexpected server return codes become a RuntimeException
 * carrying the connection's message.
 */
package de.ixnovo.Kai.cache;

import de.ixnovo.Basics.B2Convert;
import de.ixnovo.Kai.Const;
import de.ixnovo.Kai.MessageFactory;
import de.ixnovo.Kai.cache.cacheFilter.CacheFilter;
import de.ixnovo.Kai.cache.cacheFilter.CacheFilterFactory;
import de.ixnovo.Kai.cache.cacheFilter.CacheFilterModes;
import de.ixnovo.Kai.cache.cacheFilter.TabellenCacheFilter;
import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.data.DtaTabellen;
import de.ixnovo.Kai.data.DtaTabellenPKey;
import de.ixnovo.Kai.data.DtaTabellenSKey;
import de.ixnovo.Kai.utils.TableKeyKonverterInfo;
import de.ixnovo.halloServer.B2Connection;
import de.ixnovo.halloServer.messages.B3MessagePutRequest;
import de.ixnovo.halloServer.messages.B3MessagePutResponse;
import de.ixnovo.halloServer.messages.B3MessageQryRequest;
import de.ixnovo.halloServer.messages.B3MessageQryResponse;

import java.util.List;

import javax.swing.JOptionPane;

/** Hilfstabellen-Cache verwalten
 */
public class TabellenCache extends AbstractCache<DtaTabellen,DtaTabellenSKey,DtaTabellenPKey> {
	/** Der Konstruktor
	 * @param connection zu verwendende Connection
	 */
	public TabellenCache(B2Connection connection) {
		super(connection);
	}
	
	/**
	 * Wraps the factory's generic filter in a TabellenCacheFilter bound to the same secondary key.
	 */
	protected CacheFilter<DtaTabellen> getFilter(DtaTabellenSKey s, String maxBucKr, List<CacheFilterModes> cacheFilterModesList) {
		CacheFilter<DtaTabellen> filter = CacheFilterFactory.getFilter(s, maxBucKr, cacheFilterModesList);
		
		return new TabellenCacheFilter(s,filter);
	}

	/** Erzeuge einen Schlüssel für den CacheFilter
	 * Der CacheFilter beschreibt auf welche Art die Daten aus dem Cache gefiltert werden sollen.
	 * Hier wird die Art des Filters erzeugt. 
	 */
	protected String getFilterKey(DtaTabellenSKey s, String maxBucKr, List<CacheFilterModes> cacheFilterModesList) {
		StringBuffer sb = new StringBuffer();
		sb.append(super.getFilterKey(s, maxBucKr,cacheFilterModesList));
		// Appending the filter mode gives two requests that differ only in that mode different
		// keys.
		sb.append(s.filtermodus);

		return sb.toString();
	}
	
	@Override
	protected DtaTabellenSKey getParentKey(DtaTabellen element) {
		return getParentKeyFromKey(element.pKey);
	}

	@Override
	protected DtaTabellenSKey getParentKeyFromKey(DtaTabellenPKey key) {
		// Blanks the deepest filled key level to get the parent, e.g. key1="A", key2="B": key3 is
		// empty so key2 is cleared, giving key1="A"; with only key1="A", key1 is cleared too. Each
		// check reads a level before the next line clears it, so this order must stay.
		DtaTabellenSKey result = new DtaTabellenSKey();
		result.copyFrom(key);
		if(result.key2.isContentEmpty()) result.key1.fromExternalString("");
		if(result.key3.isContentEmpty()) result.key2.fromExternalString("");
		if(result.key4.isContentEmpty()) result.key3.fromExternalString("");
		if(result.key5.isContentEmpty()) result.key4.fromExternalString("");
		if(result.key6.isContentEmpty()) result.key5.fromExternalString("");
		result.key6.fromExternalString("");
		return result;
	}

	@Override
	protected void loadCacheData(DtaTabellenSKey parent) {
		B3MessageQryRequest req = MessageFactory.newQryReq(MessageFactory.qryTabReq);
		B3MessageQryResponse resp = MessageFactory.newQryResp(MessageFactory.qryTabResp);
		req.sKey.copyFrom(parent);
		int rc;
		rc = getConnection().anfragen3("TABQRY", "IQRE", req, resp);
		// Keeps requesting while the call succeeds and returns rows; each row is copied into a new
		// DtaTabellen before caching.
		while(rc==0 && resp.count.getContent()!=0) {
			for(int i=0;i<resp.count.getContent();i++) {
				DtaTabellen dta = new DtaTabellen();
				dta.copyFrom(resp.getZeile(i));
				loadIntoCache(dta);
			}
			// A page with fewer rows than the response can hold is taken as the last one, which
			// saves a further round trip.
			if(resp.count.getContent()<resp.zeile.length)
				break;
			// Passing back the server's token asks for the next page of the same query.
			req.token.copyFrom(resp.token);
			rc = getConnection().anfragen3("TABQRY", "IQRE", req, resp);
		}
		// Return code 95 ends loading without an error, like 0.
		if(rc!=0 && rc!=95)
			throw new RuntimeException(getConnection().getMessage());
	}

	@Override
	public DtaTabellen insert(DtaTabellen element) {
		B3MessagePutRequest req = MessageFactory.newPutReq(MessageFactory.putTabReq);
		B3MessagePutResponse resp = MessageFactory.newPutResp(MessageFactory.putTabResp);
		req.getPKeyZeile(0).copyFrom(element.pKey);
		req.getDataZeile(0).copyFrom(element.data);
		int rc = getConnection().anfragen3("TABPUT", "IWRT", req, resp);
		// Return code 1 reloads the cache and then continues as on success; any other nonzero code
		// throws.
		if(rc!=0) {
			if (rc==1) {
				refresh();
			} else
				throw new RuntimeException(getConnection().getMessage());
		}
		// The element takes the data the server returned, not what the caller sent.
		element.copyFrom(resp.data);
		
		for (TableKeyKonverterInfo tkki : Const.TABELLE_KEY1_NAMES.values()) {
			
			// A matching key1 triggers an immediate refresh, as the existing comment describes.
			if (B2Convert.withoutTrailingBlanks(element.pKey.key1.getContent()).equals(tkki.getDefaultValueTable())) {
				// Wenn sich der Tabellenname für eine Schlüsselbelegung ändert, aktualisiere direkt den AnzeigeCache 
				this.refresh();
			}
		}
		
		
		// A clone is cached, so the caller keeps its own object separate from the cached one.
		return super.insert((DtaTabellen) element.clone());
	}

	@Override
	public DtaTabellen update(DtaTabellen element) {
		B3MessagePutRequest req = MessageFactory.newPutReq(MessageFactory.putTabReq);
		B3MessagePutResponse resp = MessageFactory.newPutResp(MessageFactory.putTabResp);
		req.getPKeyZeile(0).copyFrom(element.pKey);
		req.getDataZeile(0).copyFrom(element.data);
		int rc = getConnection().anfragen3("TABPUT", "IUPD", req, resp);
		if(rc!=0) {
			if(rc==1) {
				refresh();
			} else
				throw new RuntimeException(getConnection().getMessage());
		}
		element.copyFrom(resp.data);
		// Unlike insert, the element itself is handed to the cache, not a clone.
		return super.update(element);
	}

	@Override
	public DtaTabellen delete(DtaTabellenPKey element) {
		B3MessagePutRequest req = MessageFactory.newPutReq(MessageFactory.putTabReq);
		B3MessagePutResponse resp = MessageFactory.newPutResp(MessageFactory.putTabResp);
		req.getPKeyZeile(0).copyFrom(element);
		int rc = getConnection().anfragen3("TABPUT", "IDEL", req, resp);
		if(rc!=0) {
			// Code 2 means sub-entries exist; only a Yes answer resends the same request as ADEL,
			// and any other answer aborts with an exception.
			if(rc==2) {
				// Untereinträge vorhanden
				String message = getConnection().getMessage()+"\nMöchten Sie die Untereinträge mit löschen?";
				int scd = JOptionPane.showConfirmDialog(DialogController.getInstance().getDesktopPane(), 
						message, "Daten löschen", JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE);
				if(scd != JOptionPane.YES_OPTION ) {
					throw new RuntimeException("Vorgang abgebrochen.");
				}
				rc = getConnection().anfragen3("TABPUT", "ADEL", req, resp);
				if(rc!=0)
					throw new RuntimeException(getConnection().getMessage());
			} else
				throw new RuntimeException(getConnection().getMessage());
		}
		// The cache entry is removed only after the server delete has succeeded.
		return super.delete(element);
	}

}
