/*
 * Caches layout definitions grouped by tenant and writes each change to the server before touching
 * the cache. insert, update and delete send one put request to LAYPUT with the operation IWRT,
 * IUPD or IDEL. Only on return code 0 do they copy any returned data into the element and pass on
 * to the base cache; any other code throws. loadCacheData reads all layouts of a tenant page by
 * page through LAYQRY.
 */
package de.ixnovo.Kai.cache;

import de.ixnovo.Kai.MessageFactory;
import de.ixnovo.Kai.cache.cacheFilter.CacheFilter;
import de.ixnovo.Kai.cache.cacheFilter.CacheFilterFactory;
import de.ixnovo.Kai.cache.cacheFilter.CacheFilterModes;
import de.ixnovo.Kai.data.DtaLayoutDef;
import de.ixnovo.Kai.data.DtaLayoutDefPKey;
import de.ixnovo.Kai.data.DtaMandantPKey;
import de.ixnovo.halloServer.B2Connection;
import de.ixnovo.halloServer.messages.B3MessagePutRequest;
import de.ixnovo.halloServer.messages.B3MessagePutResponse;
import de.ixnovo.halloServer.messages.B3MessageQryRequest;
import de.ixnovo.halloServer.messages.B3MessageQryResponse;

import java.util.List;

public class LayoutCache extends AbstractCache<DtaLayoutDef, DtaMandantPKey, DtaLayoutDefPKey> {
    public LayoutCache(B2Connection connection) {
        super(connection);
    }

    /**
     * The tenant key inside the layout key is the grouping parent, so layouts are cached per
     * tenant.
     */
    @Override
    protected DtaMandantPKey getParentKey(DtaLayoutDef element) {
        return element.pKey.manHH;
    }

    /**
     * Same parent as getParentKey, derived from the key alone for callers that hold no element.
     */
    @Override
    protected DtaMandantPKey getParentKeyFromKey(DtaLayoutDefPKey key) {
        return key.manHH;
    }

    /**
     * On success the server's returned data overwrites the caller's element, and the cache
     * receives a clone of it, not the element itself.
     */
    @Override
    public DtaLayoutDef insert(DtaLayoutDef element) {
        B3MessagePutRequest req = MessageFactory.newPutReq(MessageFactory.putLayoutDefReq);
        B3MessagePutResponse resp = MessageFactory.newPutResp(MessageFactory.putLayoutDefResp);

        req.getPKeyZeile(0).copyFrom(element.pKey);
        req.getDataZeile(0).copyFrom(element.data);

        int rc = getConnection().anfragen3("LAYPUT", "IWRT", req, resp);
        if (rc == 0) {
            element.copyFrom(resp.data);
            return super.insert((DtaLayoutDef) element.clone());
        } else {
            // Return code 97 is reported as a layout that already exists; the layout field of the
            // caller's element gets attribute 'X' before the exception is thrown.
            if (rc == 97) {
                element.pKey.layout.setFAttribut('X');
                throw new RuntimeException("Layout " + element.pKey.layout.toString().trim() + " ist bereits vorhanden");
            } else {
                throw new RuntimeException(getConnection().getMessage());
            }
        }
    }

    /**
     * Unlike insert, the element itself, not a clone, is passed to the base cache.
     */
    @Override
    public DtaLayoutDef update(DtaLayoutDef element) {
        B3MessagePutRequest req = MessageFactory.newPutReq(MessageFactory.putLayoutDefReq);
        B3MessagePutResponse resp = MessageFactory.newPutResp(MessageFactory.putLayoutDefResp);

        req.getPKeyZeile(0).copyFrom(element.pKey);
        req.getDataZeile(0).copyFrom(element.data);

        int rc = getConnection().anfragen3("LAYPUT", "IUPD", req, resp);
        if (rc == 0) {
            element.copyFrom(resp.data);
            return super.update(element);
        } else {
            throw new RuntimeException(getConnection().getMessage());
        }
    }

    /**
     * Only the key row is sent; the cache entry is removed only after the server returns 0.
     */
    @Override
    public DtaLayoutDef delete(DtaLayoutDefPKey element) {
        B3MessagePutRequest req = MessageFactory.newPutReq(MessageFactory.putLayoutDefReq);
        B3MessagePutResponse resp = MessageFactory.newPutResp(MessageFactory.putLayoutDefResp);

        req.getPKeyZeile(0).copyFrom(element);

        int rc = getConnection().anfragen3("LAYPUT", "IDEL", req, resp);
        if (rc == 0) {
            return super.delete(element);
        } else {
            throw new RuntimeException(getConnection().getMessage());
        }
    }

    /**
     * The tenant key is the search key. The loop runs while the call returns 0 and the page holds
     * rows. For example, with room for 50 rows per page and pages of 50, 50 and 12 rows, three
     * calls are made and the 12-row page ends the loop.
     */
    @Override
    protected void loadCacheData(DtaMandantPKey parent) {
        B3MessageQryRequest req = MessageFactory.newQryReq(MessageFactory.qryLayoutDefReq);
        B3MessageQryResponse resp = MessageFactory.newQryResp(MessageFactory.qryLayoutDefResp);

        req.sKey.copyFrom(parent);

        int rc = getConnection().anfragen3("LAYQRY", "IQRX", req, resp);
        while (rc == 0 && resp.count.getContent() != 0) {
            for (int i = 0; i < resp.count.getContent(); i++) {
                DtaLayoutDef dta = new DtaLayoutDef();
                dta.copyFrom(resp.getZeile(i));
                loadIntoCache(dta);
            }
            // A page shorter than the response's row capacity is the last one, so no further call
            // is made.
            if (resp.count.getContent() < resp.zeile.length) {
                // Alle gelesen => Ende
                break;
            }
            // The response token is sent back so the next call continues after the rows already
            // read.
            req.token.copyFrom(resp.token);
            rc = getConnection().anfragen3("LAYQRY", "IQRX", req, resp);
        }
        // A final code of 95 is accepted like 0; any other code throws with the connection's
        // message.
        if (rc == 0 || rc == 95) {
            // o.k.
        } else {
            throw new RuntimeException(getConnection().getMessage());
        }
    }

    /**
     * Filter building is delegated unchanged to CacheFilterFactory.
     */
    @Override
    protected CacheFilter<DtaLayoutDef> getFilter(DtaMandantPKey parent, String stopBucKr, List<CacheFilterModes> cacheFilterModesList) {
        return CacheFilterFactory.getFilter(parent, stopBucKr, cacheFilterModesList);
    }
}
