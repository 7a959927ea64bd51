/*
 * Keeps a client-side cache of Rubrik records, grouped by the mandant key in each record's primary
 * key, in step with the server over a B2Connection. The base cache calls loadCacheData for a
 * parent key, which pages through "RBKQRY" query responses and adds each row to the cache. The
 * insert, update and delete methods, plus updateSichtbarkeit, first send the change through
 * "RBKPUT". They change the cache through the base class only after the server returns 0, so a
 * server error leaves the cache untouched.
 */
package de.ixnovo.Kai.cache;

import de.ixnovo.Kai.MessageFactory;
import de.ixnovo.Kai.data.DtaMandantPKey;
import de.ixnovo.Kai.data.DtaRubrik;
import de.ixnovo.Kai.data.DtaRubrikPKey;
import de.ixnovo.halloServer.B2Connection;
import de.ixnovo.halloServer.messages.B3MessagePutRequest;
import de.ixnovo.halloServer.messages.B3MessagePutResponse;
import de.ixnovo.halloServer.messages.B3MessageQryRequest;
import de.ixnovo.halloServer.messages.B3MessageQryResponse;

/** Rubrik-Cache verwalten
 */
public class RubrikCache extends AbstractCache<DtaRubrik,DtaMandantPKey,DtaRubrikPKey> {

	public RubrikCache(B2Connection connection) {
		super(connection);
	}

	/**
	 * The parent key is the mandant part of the primary key, so all Rubriken of one mandant are
	 * loaded and cached together.
	 */
	@Override
	protected DtaMandantPKey getParentKey(DtaRubrik element) {
		return element.pKey.manHH;
	}

	@Override
	protected DtaMandantPKey getParentKeyFromKey(DtaRubrikPKey key) {
		return key.manHH;
	}
	
	/**
	 * Pages through the server result. Each page's rows are copied into new DtaRubrik objects. A
	 * page with fewer rows than resp.zeile can hold is the last one. For example, with room for 50
	 * rows, a page of 50 triggers another request with the returned token, while a page of 12 ends
	 * the loop. Return code 95 is accepted like 0; any other nonzero code throws with the
	 * connection's message.
	 */
	@Override
	protected void loadCacheData(DtaMandantPKey parent) {
		B3MessageQryRequest req = MessageFactory.newQryReq(MessageFactory.qryRbkReq);
		B3MessageQryResponse resp = MessageFactory.newQryResp(MessageFactory.qryRbkResp);
		
		req.sKey.copyFrom(parent);
		int rc;
		rc = getConnection().anfragen3("RBKQRY", "IQRE", req, resp);
		while(rc==0 && resp.count.getContent()!=0) {
			for(int i=0;i<resp.count.getContent();i++) {
				DtaRubrik dta = new DtaRubrik();
				dta.copyFrom(resp.getZeile(i));
				loadIntoCache(dta);
			}
			if(resp.count.getContent()<resp.zeile.length)
				break;
			req.token.copyFrom(resp.token);
			rc = getConnection().anfragen3("RBKQRY", "IQRE", req, resp);
		}
		if(rc!=0 && rc!=95)
			throw new RuntimeException(getConnection().getMessage());
	}

	@Override
	public DtaRubrik insert(DtaRubrik element) {
		B3MessagePutRequest req = MessageFactory.newPutReq(MessageFactory.putRbkReq);
		B3MessagePutResponse resp = MessageFactory.newPutResp(MessageFactory.putRbkResp);
		// The change travels as row 0 of the put request, with the key and the data in matching
		// rows.
		req.getPKeyZeile(0).copyFrom(element.pKey);
		req.getDataZeile(0).copyFrom(element.data);
		int rc = getConnection().anfragen3("RBKPUT", "IWRT", req, resp);
		if(rc!=0)
			throw new RuntimeException(getConnection().getMessage());
		// The data as returned by the server replaces the caller's data. A clone of the element
		// goes into the cache, so the cache does not hold the caller's object.
		element.data.copyFrom(resp.data);
		return super.insert((DtaRubrik) element.clone());
	}

	@Override
	public DtaRubrik update(DtaRubrik element) {
		B3MessagePutRequest req = MessageFactory.newPutReq(MessageFactory.putRbkReq);
		B3MessagePutResponse resp = MessageFactory.newPutResp(MessageFactory.putRbkResp);
		req.getPKeyZeile(0).copyFrom(element.pKey);
		req.getDataZeile(0).copyFrom(element.data);
		int rc = getConnection().anfragen3("RBKPUT", "IUPD", req, resp);
		if(rc!=0)
			throw new RuntimeException(getConnection().getMessage());
		element.data.copyFrom(resp.data);
		return super.update(element);
	}
	
	/**
	 * Works like update but with the "SFOR" function code. The caller's element, not a clone, is
	 * passed to the base update.
	 */
	public DtaRubrik updateSichtbarkeit(DtaRubrik element) {
	    	B3MessagePutRequest req = MessageFactory.newPutReq(MessageFactory.putRbkReq);
	    	B3MessagePutResponse resp = MessageFactory.newPutResp(MessageFactory.putRbkResp);
	    	req.getPKeyZeile(0).copyFrom(element.pKey);
	    	req.getDataZeile(0).copyFrom(element.data);
	    	int rc = getConnection().anfragen3("RBKPUT", "SFOR", req, resp);
	    	if(rc!=0)
	    		throw new RuntimeException(getConnection().getMessage());
	    	element.data.copyFrom(resp.data);
	    	return super.update(element);
	}

	@Override
	public DtaRubrik delete(DtaRubrikPKey element) {
		B3MessagePutRequest req = MessageFactory.newPutReq(MessageFactory.putRbkReq);
		B3MessagePutResponse resp = MessageFactory.newPutResp(MessageFactory.putRbkResp);
		// Only the key is sent; a delete needs no data row.
		req.getPKeyZeile(0).copyFrom(element);
		int rc = getConnection().anfragen3("RBKPUT", "IDEL", req, resp);
		if(rc!=0)
			throw new RuntimeException(getConnection().getMessage());
		return super.delete(element);
	}

}
