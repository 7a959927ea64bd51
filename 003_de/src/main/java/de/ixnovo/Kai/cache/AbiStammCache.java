/*
 * Holds stock-takes on the client and writes each change to the server first: through put for
 * insert, update and updateStatus, and through a key-only IDEL for delete. Only after the server
 * answers with 0 does the base class change the cache and notify its listeners. Loading pages
 * through ABIQRY once per parent key, on the first get or getAll, and again after refresh.
 */
package de.ixnovo.Kai.cache;

import de.ixnovo.Kai.MessageFactory;
import de.ixnovo.Kai.data.DtaAbiStamm;
import de.ixnovo.Kai.data.DtaAbiStammPKey;
import de.ixnovo.Kai.data.DtaMandantPKey;
import de.ixnovo.halloServer.B2Connection;
import de.ixnovo.halloServer.messages.B3MessagePutRequest;
import de.ixnovo.halloServer.messages.B3MessagePutResponse;
import de.ixnovo.halloServer.messages.B3MessageQryRequest;
import de.ixnovo.halloServer.messages.B3MessageQryResponse;

/**
 * Stock-takes (Inventuren) of a mandant, loaded per mandant and BucKr (ABIQRY) and written through ABIPUT.
 */
public class AbiStammCache extends AbstractCache<DtaAbiStamm, DtaMandantPKey, DtaAbiStammPKey> {

    public AbiStammCache(B2Connection connection) {
        super(connection);
    }

    @Override
    protected DtaMandantPKey getParentKey(DtaAbiStamm element) {
        return element.pKey.manHH;
    }

    @Override
    protected DtaMandantPKey getParentKeyFromKey(DtaAbiStammPKey pKey) {
        return pKey.manHH;
    }

    @Override
    public DtaAbiStamm insert(DtaAbiStamm element) {
        put("IWRT", element);
        // Stores a clone taken after put, which already holds the server's answer.
        return super.insert((DtaAbiStamm) element.clone());
    }

    @Override
    public DtaAbiStamm update(DtaAbiStamm element) {
        put("IUPD", element);
        return super.update(element);
    }

    /** Writes the status of the stocktaking (ABIPUT IUPS). */
    public DtaAbiStamm updateStatus(DtaAbiStamm element) {
        put("IUPS", element);
        // Same cache step as update; only the server operation IUPS differs.
        return super.update(element);
    }

    @Override
    public DtaAbiStamm delete(DtaAbiStammPKey pKey) {
        B3MessagePutRequest req = MessageFactory.newPutReq(MessageFactory.putAbiStammReq);
        B3MessagePutResponse resp = MessageFactory.newPutResp(MessageFactory.putAbiStammResp);
        req.getPKeyZeile(0).copyFrom(pKey);
        if (getConnection().anfragen3("ABIPUT", "IDEL", req, resp) != 0) {
            throw new RuntimeException(getConnection().getMessage());
        }
        return super.delete(pKey);
    }

    private void put(String opCode, DtaAbiStamm element) {
        B3MessagePutRequest req = MessageFactory.newPutReq(MessageFactory.putAbiStammReq);
        B3MessagePutResponse resp = MessageFactory.newPutResp(MessageFactory.putAbiStammResp);
        req.getPKeyZeile(0).copyFrom(element.pKey);
        req.getDataZeile(0).copyFrom(element.data);
        // Any return code but 0 throws with the server's message, and element is left as it was.
        if (getConnection().anfragen3("ABIPUT", opCode, req, resp) != 0) {
            throw new RuntimeException(getConnection().getMessage());
        }
        element.copyFrom(resp.data);
    }

    @Override
    protected void loadCacheData(DtaMandantPKey parent) {
        B3MessageQryRequest req = MessageFactory.newQryReq(MessageFactory.qryAbiStammReq);
        B3MessageQryResponse resp = MessageFactory.newQryResp(MessageFactory.qryAbiStammResp);
        req.sKey.copyFrom(parent);
        int rc = getConnection().anfragen3("ABIQRY", "IQRY", req, resp);
        while (rc == 0 && resp.count.getContent() != 0) {
            for (int i = 0; i < resp.count.getContent(); i++) {
                DtaAbiStamm dta = new DtaAbiStamm();
                dta.copyFrom(resp.getZeile(i));
                loadIntoCache(dta);
            }
            // A full page means more may follow, so the server's token is sent back to continue
            // where it stopped; a shorter page ends the reading.
            if (resp.count.getContent() < resp.zeile.length) break;
            req.token.copyFrom(resp.token);
            rc = getConnection().anfragen3("ABIQRY", "IQRY", req, resp);
        }
        // 95 ends the query without error
        if (rc != 0 && rc != 95) {
            // Stock-takes already put into the cache stay there, but initCache forgets the parent,
            // so the next request loads it again.
            throw new RuntimeException(getConnection().getMessage());
        }
    }
}
