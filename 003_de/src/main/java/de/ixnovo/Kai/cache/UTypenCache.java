/*
 * Keeps a client-side cache of Untertypen, grouped by the main-type key in their primary key, in
 * step with the server over a B2Connection. loadCacheData fetches all subtypes of one main type by
 * paging through "UTYQRY" and adds each row through loadIntoCache. Insert, update and delete send
 * the change through "UTYPUT" first and change the cache only when the server answers 0. Delete
 * can ask the user whether existing sub-entries should be deleted as well.
 */
package de.ixnovo.Kai.cache;

import de.ixnovo.Kai.MessageFactory;
import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.data.DtaHTypePKey;
import de.ixnovo.Kai.data.DtaUType;
import de.ixnovo.Kai.data.DtaUTypePKey;
import de.ixnovo.halloServer.B2Connection;
import de.ixnovo.halloServer.messages.B3MessagePutRequest;
import de.ixnovo.halloServer.messages.B3MessagePutResponse;
import de.ixnovo.halloServer.messages.B3MessageQryRequest;
import de.ixnovo.halloServer.messages.B3MessageQryResponse;

import javax.swing.JOptionPane;

/** Untertypen-Cache für einen bestimmten Haupttyp
 */
public class UTypenCache extends AbstractCache<DtaUType,DtaHTypePKey,DtaUTypePKey> {

	/** Der Konstruktor
	 * @param connection zu verwendende Connection
	 */
	public UTypenCache(B2Connection connection) {
		super(connection);
	}

	/**
	 * The parent is the main-type key, so subtypes are cached per main type.
	 */
	@Override
	protected DtaHTypePKey getParentKey(DtaUType element) {
		return element.pKey.hauptTypeKey;
	}

	@Override
	protected DtaHTypePKey getParentKeyFromKey(DtaUTypePKey key) {
		return key.hauptTypeKey;
	}

	/**
	 * Paging loop. A page with fewer rows than resp.zeile holds, or with 0 rows, ends it.
	 * Otherwise the returned token fetches the next page. Return code 95 is accepted like 0.
	 */
	@Override
	protected void loadCacheData(DtaHTypePKey parent) {
		B3MessageQryRequest req = MessageFactory.newQryReq(MessageFactory.qryUTypeReq);
		B3MessageQryResponse resp = MessageFactory.newQryResp(MessageFactory.qryUTypeResp);
		req.sKey.copyFrom(parent);
		int rc;
		rc = getConnection().anfragen3("UTYQRY", "IQRE", req, resp);
		while(rc==0 && resp.count.getContent()!=0) {
			for(int i=0;i<resp.count.getContent();i++) {
				DtaUType dta = new DtaUType();
				dta.copyFrom(resp.getZeile(i));
				loadIntoCache(dta);
			}
			if(resp.count.getContent()<resp.zeile.length)
				break;
			req.token.copyFrom(resp.token);
			rc = getConnection().anfragen3("UTYQRY", "IQRE", req, resp);
		}
		if(rc!=0 && rc!=95)
			throw new RuntimeException(getConnection().getMessage());
	}

	@Override
	public DtaUType insert(DtaUType element) {
		B3MessagePutRequest req = MessageFactory.newPutReq(MessageFactory.putUTypeReq);
		B3MessagePutResponse resp = MessageFactory.newPutResp(MessageFactory.putUTypeResp);
		req.getPKeyZeile(0).copyFrom(element.pKey);
		req.getDataZeile(0).copyFrom(element.data);
		int rc = getConnection().anfragen3("UTYPUT", "IWRT", req, resp);
		if(rc!=0)
			throw new RuntimeException(getConnection().getMessage());
		// The server's data row replaces the element's data before a clone is cached, so the
		// caller sees the values as stored on the server.
		element.data.copyFrom(resp.data);
		return super.insert((DtaUType) element.clone());
	}

	@Override
	public DtaUType update(DtaUType element) {
		B3MessagePutRequest req = MessageFactory.newPutReq(MessageFactory.putUTypeReq);
		B3MessagePutResponse resp = MessageFactory.newPutResp(MessageFactory.putUTypeResp);
		req.getPKeyZeile(0).copyFrom(element.pKey);
		req.getDataZeile(0).copyFrom(element.data);
		int rc = getConnection().anfragen3("UTYPUT", "IUPD", req, resp);
		if(rc!=0)
			throw new RuntimeException(getConnection().getMessage());
		element.data.copyFrom(resp.data);
		// Unlike insert, update passes the caller's element itself to the base cache.
		return super.update(element);
	}

	@Override
	public DtaUType delete(DtaUTypePKey element) {
		B3MessagePutRequest req = MessageFactory.newPutReq(MessageFactory.putUTypeReq);
		B3MessagePutResponse resp = MessageFactory.newPutResp(MessageFactory.putUTypeResp);
		req.getPKeyZeile(0).copyFrom(element);
		int rc = getConnection().anfragen3("UTYPUT", "IDEL", req, resp);

		if(rc!=0) {
			// Code 2 means sub-entries exist. The user confirms on the desktop pane, and Yes
			// resends the request with "ADEL". Answering No throws with the connection's message
			// from the first request, so the cache is left unchanged.
			if(rc==2) {
				// Untereinträge vorhanden
				String message = getConnection().getMessage()+"\nMöchten Sie die Untereinträge mit löschen?";
				int opResult = JOptionPane.showConfirmDialog(DialogController.getInstance().getDesktopPane(), 
						message, "Daten löschen", JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE);

				if(opResult == JOptionPane.YES_OPTION ) {
					rc = getConnection().anfragen3("UTYPUT", "ADEL", req, resp);

					if(rc!=0)
						throw new RuntimeException(getConnection().getMessage());
				} else {
					throw new RuntimeException(getConnection().getMessage());
				}
			} else {
				throw new RuntimeException(getConnection().getMessage());
			}
		}
		return super.delete(element);
	}

}
