/*
 * Caches DtaAnlTab records grouped by their DtaMandantPKey and mirrors every change to the server
 * through ATBPUT before the cached copy is touched. loadCacheData fetches all records of one
 * parent from ATBQRY page by page and hands each to loadIntoCache. Insert, update and delete each
 * send one row and throw a RuntimeException carrying the connection message on any nonzero return
 * code. Only after the server accepts the change do they call the matching AbstractCache method.
 */
package de.ixnovo.Kai.cache;

import de.ixnovo.Kai.MessageFactory;
import de.ixnovo.Kai.data.DtaAnlTab;
import de.ixnovo.Kai.data.DtaAnlTabPKey;
import de.ixnovo.Kai.data.DtaMandantPKey;
import de.ixnovo.halloServer.B2Connection;
import de.ixnovo.halloServer.messages.B3MessagePutRequest;
import de.ixnovo.halloServer.messages.B3MessagePutResponse;
import de.ixnovo.halloServer.messages.B3MessageQryRequest;
import de.ixnovo.halloServer.messages.B3MessageQryResponse;

public class AnlTableauCache extends AbstractCache<DtaAnlTab, DtaMandantPKey, DtaAnlTabPKey> {

    public AnlTableauCache(B2Connection connection) {
        super(connection);
    }

    @Override
    protected DtaMandantPKey getParentKey(DtaAnlTab element) {
        // The parent is the manHH part of the primary key, and it must match what
        // getParentKeyFromKey derives from the same key.
        return element.pKey.manHH;
    }

    @Override
    protected DtaMandantPKey getParentKeyFromKey(DtaAnlTabPKey key) {
        return key.manHH;
    }

    @Override
    protected void loadCacheData(DtaMandantPKey parent) {
        B3MessageQryRequest req = MessageFactory.newQryReq(MessageFactory.qryAnlTabReq);
        B3MessageQryResponse resp = MessageFactory.newQryResp(MessageFactory.qryAnlTabResp);

        // The whole parent key becomes the search key; the continuation token is only ever set
        // from a previous response.
        req.sKey.copyFrom(parent);
        int rc = getConnection().anfragen3("ATBQRY",
                "IQRE",
                req,
                resp);
        // Pages are read while the call succeeds and returns rows. For example, with a 50-row
        // array, replies of 50, 50 and 12 rows take three calls. If the last page is exactly full,
        // one more call ends the loop with rc 95 or a count of 0.
        while (rc == 0 && resp.count.getContent() != 0) {
            for (int i = 0; i < resp.count.getContent(); i++) {
                DtaAnlTab dta = new DtaAnlTab();
                dta.copyFrom(resp.getZeile(i));
                loadIntoCache(dta);
            }
            // A page shorter than the row array is the last one, so no follow-up request is sent.
            if (resp.count.getContent() < resp.zeile.length) break;

            // Echoing the server's token makes the next request continue after the rows already
            // received.
            req.token.copyFrom(resp.token);
            rc = getConnection().anfragen3("ATBQRY",
                    "IQRE",
                    req,
                    resp);
        }
        // 95: keine (weiteren) Daten
        if (rc != 0 && rc != 95) {
            throw new RuntimeException(getConnection().getMessage());
        }
    }

    @Override
    public DtaAnlTab insert(DtaAnlTab element) {
        B3MessagePutRequest req = MessageFactory.newPutReq(MessageFactory.putAnlTabReq);
        B3MessagePutResponse resp = MessageFactory.newPutResp(MessageFactory.putAnlTabResp);

        req.getPKeyZeile(0).copyFrom(element.pKey);
        req.getDataZeile(0).copyFrom(element.data);
        if (getConnection().anfragen3("ATBPUT", "IWRT", req, resp) != 0) {
            throw new RuntimeException(getConnection().getMessage());
        }

        // The server's data replace the caller's data part, and the base insert receives a clone
        // rather than the caller's object.
        element.data.copyFrom(resp.data);
        return super.insert((DtaAnlTab) element.clone());
    }

    @Override
    public DtaAnlTab update(DtaAnlTab element) {
        B3MessagePutRequest req = MessageFactory.newPutReq(MessageFactory.putAnlTabReq);
        B3MessagePutResponse resp = MessageFactory.newPutResp(MessageFactory.putAnlTabResp);

        req.getPKeyZeile(0).copyFrom(element.pKey);
        req.getDataZeile(0).copyFrom(element.data);
        if (getConnection().anfragen3("ATBPUT", "IUPD", req, resp) != 0) {
            throw new RuntimeException(getConnection().getMessage());
        }

        // Unlike insert, the caller's own element, now holding the server data, is passed to the
        // base update.
        element.data.copyFrom(resp.data);

        return super.update(element);
    }

    @Override
    public DtaAnlTab delete(DtaAnlTabPKey element) {
        B3MessagePutRequest req = MessageFactory.newPutReq(MessageFactory.putAnlTabReq);
        B3MessagePutResponse resp = MessageFactory.newPutResp(MessageFactory.putAnlTabResp);

        // Only the primary key is sent, and the cache entry is dropped only after the server
        // accepted the delete.
        req.getPKeyZeile(0).copyFrom(element);
        if (getConnection().anfragen3("ATBPUT", "IDEL", req, resp) != 0) {
            throw new RuntimeException(getConnection().getMessage());
        }
        return super.delete(element);
    }

}
