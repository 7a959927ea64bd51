/*
 * Caches DtaConnection records per mandant and passes every change through CONPUT before updating
 * the cache. loadCacheData queries CONQRY with operation IQRY by mandant name and follows
 * continuation tokens until a short or empty page, or return code 95. getParentKeyFromKey and
 * getFilter hand the base class new key objects instead of keys owned by the caller's data.
 */
package de.ixnovo.Kai.cache;

import de.ixnovo.Kai.MessageFactory;
import de.ixnovo.Kai.cache.cacheFilter.CacheFilter;
import de.ixnovo.Kai.cache.cacheFilter.CacheFilterModes;
import de.ixnovo.Kai.data.DtaConnection;
import de.ixnovo.Kai.data.DtaConnectionPKey;
import de.ixnovo.Kai.data.DtaConnectionSKey01;
import de.ixnovo.Kai.data.DtaMandantPKey;
import de.ixnovo.halloServer.B2Connection;
import de.ixnovo.halloServer.messages.B3MessagePutRequest;
import de.ixnovo.halloServer.messages.B3MessagePutResponse;
import de.ixnovo.halloServer.messages.B3MessageQryRequest;
import de.ixnovo.halloServer.messages.B3MessageQryResponse;

import java.util.List;

public class ConnectionCache extends AbstractCache<DtaConnection, DtaMandantPKey, DtaConnectionPKey> {

    public ConnectionCache(B2Connection connection) {
        super(connection);
    }

    @Override
    protected DtaMandantPKey getParentKey(DtaConnection element) {
        return element.pKey.manHH;
    }

    @Override
    protected DtaMandantPKey getParentKeyFromKey(DtaConnectionPKey key) {
        // A new DtaMandantPKey filled from key.manHH is returned, not the key's own manHH object.
        DtaMandantPKey result = new DtaMandantPKey();
        result.copyFrom(key.manHH);
        return result;
    }

    @Override
    protected CacheFilter<DtaConnection> getFilter(DtaMandantPKey parent, String stopBucKr, List<CacheFilterModes> cacheFilterModesList) {
        // The base filter receives a clone of the parent, not the caller's key object.
        DtaMandantPKey pc = (DtaMandantPKey) parent.clone();
        return super.getFilter(pc, stopBucKr, cacheFilterModesList);
    }

    @Override
    protected void loadCacheData(DtaMandantPKey key) {
        B3MessageQryRequest req = MessageFactory.newQryReq(MessageFactory.qryConnectionReq);
        B3MessageQryResponse resp = MessageFactory.newQryResp(MessageFactory.qryConnectionResp);

        ((DtaConnectionSKey01) req.sKey).mandant.setContent(key.getMandant());
        // Only the mandant field of the DtaConnectionSKey01 search key is set from the parent;
        // other search fields keep their defaults.
        int rc = getConnection().anfragen3("CONQRY",
                "IQRY", req, resp);

        // Each row of a page becomes a new DtaConnection in the cache. A page with fewer rows than
        // the array ends the loop; a full page triggers a follow-up request with the returned
        // token.
        while (rc == 0 && resp.count.getContent() != 0) {
            // Daten aufbereiten
            for (int i = 0; i < resp.count.getContent(); i++) {
                DtaConnection dta = new DtaConnection();
                dta.copyFrom(resp.getZeile(i));
                loadIntoCache(dta);
            }
            if (resp.count.getContent() < resp.zeile.length) break;
            req.token.copyFrom(resp.token);

            // Folgepaket anfordern
            rc = getConnection().anfragen3("CONQRY",
                    "IQRY", req, resp);
        }

        // Fehleranalyse (95: keine weiteren Daten)
        if (rc != 0 && rc != 95) {
            throw new RuntimeException(getConnection().getMessage());
        }
    }

    @Override
    public DtaConnection insert(DtaConnection element) {
        B3MessagePutRequest req = MessageFactory.newPutReq(MessageFactory.putConnectionReq);
        B3MessagePutResponse resp = MessageFactory.newPutResp(MessageFactory.putConnectionResp);

        req.getPKeyZeile(0).copyFrom(element.pKey);
        req.getDataZeile(0).copyFrom(element.data);
        if (getConnection().anfragen3("CONPUT",
                "IWRT", req, resp) != 0) {
            throw new RuntimeException(getConnection().getMessage());
        }

        // The server's data replace the caller's data part before a clone is inserted into the
        // cache.
        element.data.copyFrom(resp.data);
        return super.insert((DtaConnection) element.clone());
    }

    @Override
    public DtaConnection update(DtaConnection element) {
        B3MessagePutRequest req = MessageFactory.newPutReq(MessageFactory.putConnectionReq);
        B3MessagePutResponse resp = MessageFactory.newPutResp(MessageFactory.putConnectionResp);

        req.getPKeyZeile(0).copyFrom(element.pKey);
        req.getDataZeile(0).copyFrom(element.data);
        if (getConnection().anfragen3("CONPUT",
                "IUPD", req, resp) != 0) {
            throw new RuntimeException(getConnection().getMessage());
        }

        // The caller's element, updated with the server's data, is what the base update receives.
        element.data.copyFrom(resp.data);
        return super.update(element);
    }

    @Override
    public DtaConnection delete(DtaConnectionPKey element) {
        B3MessagePutRequest req = MessageFactory.newPutReq(MessageFactory.putConnectionReq);
        B3MessagePutResponse resp = MessageFactory.newPutResp(MessageFactory.putConnectionResp);

        // Only the primary key is sent, and the base delete runs only after the server returned 0.
        req.getPKeyZeile(0).copyFrom(element);
        if (getConnection().anfragen3("CONPUT",
                "IDEL", req, resp) != 0) {
            throw new RuntimeException(getConnection().getMessage());
        }

        return super.delete(element);
    }

}
