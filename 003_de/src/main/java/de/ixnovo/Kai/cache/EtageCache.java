/*
 * Keeps DtaEtage records grouped under their DtaGebaeudePKey and sends every change to the server
 * before it touches the cached copy. insert, update and delete each send a one-row put request
 * over the shared connection. A nonzero return code throws a RuntimeException carrying the
 * connection's message, so the superclass cache is changed only after the server has accepted the
 * change. The data the server returns is copied back into the caller's element. loadCacheData
 * pages through the query results for one parent and hands each row to loadIntoCache.
 */
package de.ixnovo.Kai.cache;

import de.ixnovo.Kai.MessageFactory;
import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.data.DtaEtage;
import de.ixnovo.Kai.data.DtaEtagePKey;
import de.ixnovo.Kai.data.DtaGebaeudePKey;
import de.ixnovo.halloServer.B2Connection;
import de.ixnovo.halloServer.messages.B3MessagePutRequest;
import de.ixnovo.halloServer.messages.B3MessagePutResponse;
import de.ixnovo.halloServer.messages.B3MessageQryRequest;
import de.ixnovo.halloServer.messages.B3MessageQryResponse;

import javax.swing.JOptionPane;

/**
 * Cache für Daten der Etage.
 */
public class EtageCache extends AbstractCache<DtaEtage, DtaGebaeudePKey, DtaEtagePKey> {
	/**
	 * Standard-Konstruktor.
	 * 
	 * @param connection
	 *            Die Connection, über die Daten gematched werden.
	 */
	public EtageCache(B2Connection connection) {
		super(connection);
	}

	@Override
	protected DtaGebaeudePKey getParentKey(DtaEtage element) {
		// The parent is the building key held inside the element's own primary key, so grouping
		// needs no extra lookup.
		return element.pKey.gebaeudeKey;
	}

   @Override
   protected DtaGebaeudePKey getParentKeyFromKey(DtaEtagePKey pKey) {
      // Same mapping as getParentKey, for callers that have only a key, such as delete.
      return pKey.gebaeudeKey;
   }

	@Override
	public DtaEtage insert(DtaEtage element) {
		B3MessagePutRequest req = MessageFactory.newPutReq(MessageFactory.putEtaReq);
		B3MessagePutResponse resp = MessageFactory.newPutResp(MessageFactory.putEtaResp);
		// Only row 0 of the request is filled, so each put carries exactly one record.
		req.getPKeyZeile(0).copyFrom(element.pKey);
		req.getDataZeile(0).copyFrom(element.data);
		if (getConnection().anfragen3("ETAPUT", "IWRT", req, resp) != 0) {
			throw new RuntimeException(getConnection().getMessage());
		}

		// The caller's element takes the server-filled data. The cache then receives a clone
		// rather than the caller's object itself.
		element.data.copyFrom(resp.data);
		return super.insert((DtaEtage) element.clone());
	}

	@Override
	public DtaEtage update(DtaEtage element) {
		B3MessagePutRequest req = MessageFactory.newPutReq(MessageFactory.putEtaReq);
		B3MessagePutResponse resp = MessageFactory.newPutResp(MessageFactory.putEtaResp);
		req.getPKeyZeile(0).copyFrom(element.pKey);
		req.getDataZeile(0).copyFrom(element.data);
		if (getConnection().anfragen3("ETAPUT", "IUPD", req, resp) != 0) {
			throw new RuntimeException(getConnection().getMessage());
		}
		// Unlike insert, update hands the caller's own element to the cache, not a clone.
		element.data.copyFrom(resp.data);
		return super.update(element);
	}

	@Override
	public DtaEtage delete(DtaEtagePKey element) {
		// The plain delete uses "IDEL". With that code the server can refuse because child data
		// exists, which leads to the confirmation dialog below.
		return delete(element, "IDEL");
	}

	/**
	 * Deletes the key on the server with the given operation code, then removes it from the cache.
	 * Only "IDEL" turns return code 2 into a user prompt; with any other code, any nonzero return
	 * throws at once.
	 */
	public DtaEtage delete(DtaEtagePKey element, String opCode) {
		B3MessagePutRequest req = MessageFactory.newPutReq(MessageFactory.putEtaReq);
		B3MessagePutResponse resp = MessageFactory.newPutResp(MessageFactory.putEtaResp);
		req.getPKeyZeile(0).copyFrom(element);
		int rc = getConnection().anfragen3("ETAPUT", opCode, req, resp);
		if (rc != 0) {
			// Code 2 under "IDEL" means entries below this one still exist. The user is asked
			// whether to delete them too. Answering No, or closing the dialog, throws "Vorgang
			// abgebrochen." and leaves both server and cache unchanged.
			if (rc == 2 && opCode.equals("IDEL")) {
				// Gibt noch Kinderdaten ...
				String message = getConnection().getMessage() + "\nM\u00f6chten Sie die Untereinträge mit löschen?";
				int scd = JOptionPane.showConfirmDialog(DialogController.getInstance().getDesktopPane(), message,
				    "Daten löschen", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
				if (scd != JOptionPane.YES_OPTION) {
					throw new RuntimeException("Vorgang abgebrochen.");
				}

				// Retries with "ADEL", reusing the same request and response objects. A failure
				// here throws the server's new message.
				rc = getConnection().anfragen3("ETAPUT", "ADEL", req, resp);
				if (rc != 0) {
					throw new RuntimeException(getConnection().getMessage());
				}

			} else {
				throw new RuntimeException(getConnection().getMessage());
			}
		}
		// Reached only after the server deletion succeeded, either directly or through the "ADEL"
		// retry.
		return super.delete(element);
	}

	@Override
	protected void loadCacheData(DtaGebaeudePKey parent) {
		B3MessageQryRequest req = MessageFactory.newQryReq(MessageFactory.qryEtaReq);
		B3MessageQryResponse resp = MessageFactory.newQryResp(MessageFactory.qryEtaResp);
		// The search key is the parent key, so one load fetches every row that belongs to that
		// parent.
		req.sKey.copyFrom(parent);
		int rc = getConnection().anfragen3("ETAQRY", "IQRE", req, resp);
		// Paging ends on a nonzero code, an empty page, or a short page. For example, with 20
		// response slots and 45 rows the pages hold 20, 20 and 5; since 5 < 20 the loop stops
		// after the third page.
		while (rc == 0 && resp.count.getContent() != 0) {
			for (int i = 0; i < resp.count.getContent(); i++) {
				DtaEtage dta = new DtaEtage();
				dta.copyFrom(resp.getZeile(i));
				loadIntoCache(dta);
			}
			if (resp.count.getContent() < resp.zeile.length) {
				break;
			}
			// The token from the last response tells the server where the next page resumes.
			req.token.copyFrom(resp.token);
			rc = getConnection().anfragen3("ETAQRY", "IQRE", req, resp);
		}
		// Code 95 counts as a normal end, like 0; every other code throws.
		if (rc != 0 && rc != 95) {
			throw new RuntimeException(getConnection().getMessage());
		}
	}
}
