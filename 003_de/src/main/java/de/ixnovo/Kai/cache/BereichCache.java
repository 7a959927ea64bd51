/*
 * Caches DtaBereich records under the DtaOrgEinheitPKey they belong to, and writes every change
 * through BERPUT before touching the cache. loadCacheData reads all records of one organisational
 * unit from BERQRY in pages, following the server's continuation token. Any nonzero return code
 * from a put, and any code other than 0 or 95 from a query, becomes a RuntimeException with the
 * connection message.
 */
package de.ixnovo.Kai.cache;

import de.ixnovo.Kai.MessageFactory;
import de.ixnovo.Kai.data.DtaBereich;
import de.ixnovo.Kai.data.DtaBereichPKey;
import de.ixnovo.Kai.data.DtaOrgEinheitPKey;
import de.ixnovo.halloServer.B2Connection;
import de.ixnovo.halloServer.messages.B3MessagePutRequest;
import de.ixnovo.halloServer.messages.B3MessagePutResponse;
import de.ixnovo.halloServer.messages.B3MessageQryRequest;
import de.ixnovo.halloServer.messages.B3MessageQryResponse;

public class BereichCache extends AbstractCache<DtaBereich, DtaOrgEinheitPKey, DtaBereichPKey> {

    /**
     * Konstruktor
     */
    public BereichCache(B2Connection connection) {
        super(connection);
    }

    @Override
    protected DtaOrgEinheitPKey getParentKey(DtaBereich element) {
        // The orgEinheitKey part of the primary key is the parent, which keeps getParentKey and
        // getParentKeyFromKey consistent for the same record.
        return element.pKey.orgEinheitKey;
    }

    @Override
    protected DtaOrgEinheitPKey getParentKeyFromKey(DtaBereichPKey key) {
        return key.orgEinheitKey;
    }

    @Override
    protected void loadCacheData(DtaOrgEinheitPKey parent) {
        B3MessageQryRequest req = MessageFactory.newQryReq(MessageFactory.qryBereichReq);
        B3MessageQryResponse resp = MessageFactory.newQryResp(MessageFactory.qryBereichResp);

        // Dekoder füllen
        req.sKey.copyFrom(parent);
        // The first request carries no token from a previous page, so the server starts at the
        // beginning of the parent's records.
        int rc = getConnection().anfragen3("BERQRY",
                "IQRE",
                req,
                resp);

        // The loop runs only while the return code is 0 and the page holds rows. For example, with
        // a 20-row array, pages of 20 and 7 rows need two calls, the second ending the loop
        // through the short-page check.
        while (rc == 0 && resp.count.getContent() != 0) {
            // Daten aufbereiten
            for (int i=0; i< resp.count.getContent(); i++) {
                DtaBereich dta = new DtaBereich();
                dta.copyFrom(resp.getZeile(i));
                loadIntoCache(dta);
            }
            // A partly filled page shows the server has nothing more, which saves a request that
            // would only return 95.
            if (resp.count.getContent() < resp.zeile.length) break;
            // The response token must be copied into the request before the follow-up call, or the
            // same first page would be fetched again.
            req.token.copyFrom(resp.token);

            // Folgepaket anfordern
            rc = getConnection().anfragen3("BERQRY",
                    "IQRE",
                    req,
                    resp);
        }

        // Fehleranalyse (95: keine weiteren Daten)
        if (rc != 0 && rc != 95) {
            throw new RuntimeException(getConnection().getMessage());
        }
    }

    @Override
    public DtaBereich insert(DtaBereich element) {
        B3MessagePutRequest req = MessageFactory.newPutReq(MessageFactory.putBereichReq);
        B3MessagePutResponse resp = MessageFactory.newPutResp(MessageFactory.putBereichResp);

        req.getPKeyZeile(0).copyFrom(element.pKey);
        req.getDataZeile(0).copyFrom(element.data);
        if (getConnection().anfragen3("BERPUT",
                "IWRT", req, resp) != 0) {
            throw new RuntimeException(getConnection().getMessage());
        }

        // Data returned by the server overwrite the caller's data part, so the caller and the
        // cached clone both see the server's values.
        element.data.copyFrom(resp.data);

        return super.insert((DtaBereich) element.clone());
    }

    @Override
    public DtaBereich update(DtaBereich element) {
        B3MessagePutRequest req = MessageFactory.newPutReq(MessageFactory.putBereichReq);
        B3MessagePutResponse resp = MessageFactory.newPutResp(MessageFactory.putBereichResp);

        req.getPKeyZeile(0).copyFrom(element.pKey);
        req.getDataZeile(0).copyFrom(element.data);
        if (getConnection().anfragen3("BERPUT",
                "IUPD", req, resp) != 0) {
            throw new RuntimeException(getConnection().getMessage());
        }

        // The caller's element itself is handed to the base update after taking the server's data.
        element.data.copyFrom(resp.data);

        return super.update(element);
    }

    @Override
    public DtaBereich delete(DtaBereichPKey element) {
        B3MessagePutRequest req = MessageFactory.newPutReq(MessageFactory.putBereichReq);
        B3MessagePutResponse resp = MessageFactory.newPutResp(MessageFactory.putBereichResp);

        // The delete sends only the key; the base delete runs only if the server returned 0.
        req.getPKeyZeile(0).copyFrom(element);
        if (getConnection().anfragen3("BERPUT",
                "IDEL", req, resp) != 0) {
            throw new RuntimeException(getConnection().getMessage());
        }

        return super.delete(element);
    }

}
