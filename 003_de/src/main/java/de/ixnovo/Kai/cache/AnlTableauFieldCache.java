/*
 * Caches DtaAnlTabField rows grouped by the DtaAnlTabPKey of the table record they belong to, and
 * keeps them in step with the server. loadCacheData pages through ATFQRY with operation IQRX,
 * building one DtaAnlTabField per returned row and passing it to loadIntoCache. Insert, update and
 * delete first call ATFPUT with IWRT, IUPD or IDEL. They throw a RuntimeException with the
 * connection message on any nonzero return code, so the cache only changes after the server
 * succeeded.
 */
package de.ixnovo.Kai.cache;

import de.ixnovo.Kai.MessageFactory;
import de.ixnovo.Kai.data.DtaAnlTabField;
import de.ixnovo.Kai.data.DtaAnlTabFieldPKey;
import de.ixnovo.Kai.data.DtaAnlTabPKey;
import de.ixnovo.halloServer.B2Connection;
import de.ixnovo.halloServer.messages.B3MessagePutRequest;
import de.ixnovo.halloServer.messages.B3MessagePutResponse;
import de.ixnovo.halloServer.messages.B3MessageQryRequest;
import de.ixnovo.halloServer.messages.B3MessageQryResponse;

public class AnlTableauFieldCache extends AbstractCache<DtaAnlTabField, DtaAnlTabPKey, DtaAnlTabFieldPKey> {

    public AnlTableauFieldCache(B2Connection connection) {
        super(connection);
    }

    @Override
    protected DtaAnlTabPKey getParentKey(DtaAnlTabField element) {
        // The tabKey part of the field's key is its parent, the same key type AnlTableauCache uses
        // for its elements.
        return element.pKey.tabKey;
    }

    @Override
    protected DtaAnlTabPKey getParentKeyFromKey(DtaAnlTabFieldPKey key) {
        // This must return the same parent as getParentKey for an element carrying this key, or
        // lookups and cache entries fall under different parents.
        return key.tabKey;
    }

    @Override
    public DtaAnlTabField insert(DtaAnlTabField element) {

        B3MessagePutRequest req = MessageFactory.newPutReq(MessageFactory.putAnlTabFieldsReq);
        B3MessagePutResponse resp = MessageFactory.newPutResp(MessageFactory.putAnlTabFieldsResp);

        req.getPKeyZeile(0).copyFrom(element.pKey);
        req.getDataZeile(0).copyFrom(element.data);
        if (getConnection().anfragen3("ATFPUT", "IWRT", req, resp) != 0) {
            throw new RuntimeException(getConnection().getMessage());
        }

        // The whole element, not only its data part, is filled from the response data, and a clone
        // of it is what the base insert stores.
        element.copyFrom(resp.data);

        return super.insert((DtaAnlTabField) element.clone());
    }

    @Override
    public DtaAnlTabField update(DtaAnlTabField element) {

        B3MessagePutRequest req = MessageFactory.newPutReq(MessageFactory.putAnlTabFieldsReq);
        B3MessagePutResponse resp = MessageFactory.newPutResp(MessageFactory.putAnlTabFieldsResp);

        req.getPKeyZeile(0).copyFrom(element.pKey);
        req.getDataZeile(0).copyFrom(element.data);
        if (getConnection().anfragen3("ATFPUT", "IUPD", req, resp) != 0) {
            throw new RuntimeException(getConnection().getMessage());
        }

        // As in insert, the element is refilled from the response, but here the caller's own
        // object goes to the base update.
        element.copyFrom(resp.data);

        return super.update(element);

    }

    @Override
    public DtaAnlTabField delete(DtaAnlTabFieldPKey element) {
        B3MessagePutRequest req = MessageFactory.newPutReq(MessageFactory.putAnlTabFieldsReq);
        B3MessagePutResponse resp = MessageFactory.newPutResp(MessageFactory.putAnlTabFieldsResp);

        // Only the key row is filled; the data row of the request stays as the factory created it.
        req.getPKeyZeile(0).copyFrom(element);

        if (getConnection().anfragen3("ATFPUT", "IDEL", req, resp) != 0) {
            throw new RuntimeException(getConnection().getMessage());
        }
        return super.delete(element);
    }

    @Override
    protected void loadCacheData(DtaAnlTabPKey parent) {
        B3MessageQryRequest req = MessageFactory.newQryReq(MessageFactory.qryAnlTabFieldsReq);
        B3MessageQryResponse resp = MessageFactory.newQryResp(MessageFactory.qryAnlTabFieldsResp);

        // The table key is the search key, so only that table's fields are loaded.
        req.sKey.copyFrom(parent);
        int rc = getConnection().anfragen3(
                "ATFQRY",
                "IQRX",
                req,
                resp);

        // Rows are read page by page; a page shorter than the row array ends the loop without
        // another request. Return code 95 means no further data and is not treated as an error.
        while (rc == 0 && resp.count.getContent() != 0) {
            for (int i=0; i< resp.count.getContent(); i++) {
                DtaAnlTabField dta = new DtaAnlTabField();
                dta.copyFrom(resp.getZeile(i));
                loadIntoCache(dta);
            }
            if (resp.count.getContent() < resp.zeile.length) break;
            // The server's continuation token is sent back so the next request resumes after the
            // last row received.
            req.token.copyFrom(resp.token);

            rc = getConnection().anfragen3(
                    "ATFQRY",
                    "IQRX",
                    req,
                    resp);
        }

        // 95: keine (weiteren) Daten
        if (rc != 0 && rc != 95) {
            throw new RuntimeException(getConnection().getMessage());
        }
    }
}
