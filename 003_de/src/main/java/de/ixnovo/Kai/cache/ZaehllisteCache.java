/*
 * Keeps a client-side cache of Zählliste entries, grouped by the gangkey part of their primary
 * key, in step with the server over a B2Connection. loadCacheData sends only the gangkey to
 * "ZLSTQRY" and pages through the rows. Filtering adds a search-mode-based filter and filter key:
 * with a search mode set, the room fields gebaeude, etage and raum also shape the key. Insert,
 * update, delete and writeBemerkung send changes through "ZLSTPUT" before the base cache is
 * updated.
 */
package de.ixnovo.Kai.cache;

import de.ixnovo.Kai.MessageFactory;
import de.ixnovo.Kai.cache.cacheFilter.CacheFilter;
import de.ixnovo.Kai.cache.cacheFilter.CacheFilterFactory;
import de.ixnovo.Kai.cache.cacheFilter.CacheFilterModes;
import de.ixnovo.Kai.cache.cacheFilter.ZaehllisteSKeyCacheFilter;
import de.ixnovo.Kai.data.DtaZaehlListe;
import de.ixnovo.Kai.data.DtaZaehlListePKey;
import de.ixnovo.Kai.data.DtaZaehlListeSKey;
import de.ixnovo.halloServer.B2Connection;
import de.ixnovo.halloServer.messages.B3MessagePutRequest;
import de.ixnovo.halloServer.messages.B3MessagePutResponse;
import de.ixnovo.halloServer.messages.B3MessageQryRequest;
import de.ixnovo.halloServer.messages.B3MessageQryResponse;

import java.util.List;

/**
 * Cache für Zählstellen (pro Raum oder für eine bestimmte Schlüsselkombination)
 *
 */
public class ZaehllisteCache extends AbstractCache<DtaZaehlListe,DtaZaehlListeSKey,DtaZaehlListePKey> {

	/** Der Konstruktor
	 * @param connection zu verwendende Connection
	 */
	public ZaehllisteCache(B2Connection connection) {
		super(connection);
	}

	/** Erzeuge einen Schlüssel für den CacheFilter
	 * Der CacheFilter beschreibt auf welche Art die Daten aus dem Cache gefiltert werden sollen.
	 * Hier wird die Art des Filters erzeugt. 
	 */
	protected String getFilterKey(DtaZaehlListeSKey s, String maxBucKr, List<CacheFilterModes> cacheFilterModesList) {
		StringBuffer sb = new StringBuffer();
		sb.append(super.getFilterKey(s, maxBucKr,cacheFilterModesList));
		if(!s.suchModus.isContentEmpty()) {
			sb.append(s.suchModus.toInternalString());
			sb.append(s.raumListeKey.gebaeude.toInternalString());
			sb.append(s.raumListeKey.etage.toInternalString());
			sb.append(s.raumListeKey.raum.toInternalString());
		}
		
		return sb.toString();
	}
	
	/**
	 * The factory filter is wrapped in a ZaehllisteSKeyCacheFilter built from the search key, so
	 * the search-key check is added on top of the base filter.
	 */
	protected CacheFilter<DtaZaehlListe> getFilter(DtaZaehlListeSKey s, String maxBucKr, List<CacheFilterModes> cacheFilterModesList) {
		CacheFilter<DtaZaehlListe> lastFilter = CacheFilterFactory.getFilter(s, maxBucKr, cacheFilterModesList);
		return new ZaehllisteSKeyCacheFilter(s,lastFilter);
	}
	
	@Override
	protected DtaZaehlListeSKey getParentKey(DtaZaehlListe element) {
		return getParentKeyFromKey(element.pKey);
	}

	/**
	 * Only gangkey is copied into a fresh search key. All entries with the same gangkey share one
	 * parent and are loaded in one go, whatever their room.
	 */
	@Override
	protected DtaZaehlListeSKey getParentKeyFromKey(DtaZaehlListePKey key) {
		DtaZaehlListeSKey result = new DtaZaehlListeSKey();
		result.raumListeKey.gangkey.copyFrom(key.gangkey);
		return result;
	}

	@Override
	protected void loadCacheData(DtaZaehlListeSKey parent) {
		B3MessageQryRequest req = MessageFactory.newQryReq(MessageFactory.qryZlstReq);
		B3MessageQryResponse resp = MessageFactory.newQryResp(MessageFactory.qryZlstResp);
		req.sKey.copyFrom(parent.raumListeKey.gangkey);
		int rc = getConnection().anfragen3("ZLSTQRY", "IQRY", req, resp);
		// The loop checks only rc, not count. A page with 0 rows is smaller than resp.zeile and
		// breaks at the size check. Return code 95 counts as a normal end.
		while(rc==0) {
			for(int i=0;i<resp.count.getContent();i++) {
				DtaZaehlListe dta = new DtaZaehlListe();
				dta.copyFrom(resp.getZeile(i));
				loadIntoCache(dta);
			}
			if(resp.count.getContent()<resp.zeile.length)
				break;
			req.token.copyFrom(resp.token);
			rc = getConnection().anfragen3("ZLSTQRY", "IQRY", req, resp);
		}
		if(rc!=0 && rc!=95)
			throw new RuntimeException(getConnection().getMessage());
	}

	@Override
	public DtaZaehlListe insert(DtaZaehlListe element) {
		B3MessagePutRequest req = MessageFactory.newPutReq(MessageFactory.putZlstReq);
		B3MessagePutResponse resp = MessageFactory.newPutResp(MessageFactory.putZlstResp);
		req.getPKeyZeile(0).copyFrom(element.pKey);
		req.getDataZeile(0).copyFrom(element.data);
		int rc = getConnection().anfragen3("ZLSTPUT", "IWRT", req, resp);
		// The response data is copied into the element before rc is checked, so the caller's
		// element holds it even when the call then throws.
		element.data.copyFrom(resp.data);
		if(rc!=0)
			throw new RuntimeException(getConnection().getMessage());
		return super.insert( (DtaZaehlListe) element.clone() );
	}

	@Override
	public DtaZaehlListe update(DtaZaehlListe element) {
		B3MessagePutRequest req = MessageFactory.newPutReq(MessageFactory.putZlstReq);
		B3MessagePutResponse resp = MessageFactory.newPutResp(MessageFactory.putZlstResp);
		req.getPKeyZeile(0).copyFrom(element.pKey);
		req.getDataZeile(0).copyFrom(element.data);
		int rc = getConnection().anfragen3("ZLSTPUT", "IUPD", req, resp);
		element.data.copyFrom(resp.data);
		if(rc!=0)
			throw new RuntimeException(getConnection().getMessage());
		// Update also caches a clone, so later changes to the caller's object do not reach the
		// cache.
		return super.update( (DtaZaehlListe) element.clone() );
	}

	@Override
	public DtaZaehlListe delete(DtaZaehlListePKey element) {
		B3MessagePutRequest req = MessageFactory.newPutReq(MessageFactory.putZlstReq);
		B3MessagePutResponse resp = MessageFactory.newPutResp(MessageFactory.putZlstResp);
		req.getPKeyZeile(0).copyFrom(element);
		int rc = getConnection().anfragen3("ZLSTPUT", "IDEL", req, resp);
		if(rc!=0)
			throw new RuntimeException(getConnection().getMessage());
		return super.delete(element);
	}

	/**
	 * Sends the element with the "BEME" function code. Unlike insert and update, it does not copy
	 * response data back, and the caller's element itself replaces the cached entry.
	 */
	public DtaZaehlListe writeBemerkung(DtaZaehlListe element) {
		B3MessagePutRequest req = MessageFactory.newPutReq(MessageFactory.putZlstReq);
		B3MessagePutResponse resp = MessageFactory.newPutResp(MessageFactory.putZlstResp);
		req.getPKeyZeile(0).copyFrom(element.pKey);
		req.getDataZeile(0).copyFrom(element.data);
		int rc = getConnection().anfragen3("ZLSTPUT", "BEME", req, resp);
		if(rc!=0)
			throw new RuntimeException(getConnection().getMessage());
		return super.update( element);
	}

}
