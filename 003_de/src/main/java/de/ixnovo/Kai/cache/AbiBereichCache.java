/*
 * Keeps a stock-take's areas on the client and mirrors each change to the server before the cache
 * sees it. Insert, update and updateFormel send the whole record through put, and delete sends
 * only the key; the base class then stores or drops the record and tells its listeners. A server
 * error throws before the base class is reached, so the cache keeps its state. The areas are read
 * page by page the first time a stock-take's areas are asked for.
 */
package de.ixnovo.Kai.cache;

import de.ixnovo.Kai.MessageFactory;
import de.ixnovo.Kai.data.DtaAbiBereich;
import de.ixnovo.Kai.data.DtaAbiBereichPKey;
import de.ixnovo.Kai.data.DtaAbiStammPKey;
import de.ixnovo.halloServer.B2Connection;
import de.ixnovo.halloServer.messages.B3MessagePutRequest;
import de.ixnovo.halloServer.messages.B3MessagePutResponse;
import de.ixnovo.halloServer.messages.B3MessageQryRequest;
import de.ixnovo.halloServer.messages.B3MessageQryResponse;

/**
 * Areas (Bereiche) of a stock-take, loaded per stock-take (ABBQRY) and written through ABBPUT.
 */
public class AbiBereichCache extends AbstractCache<DtaAbiBereich, DtaAbiStammPKey, DtaAbiBereichPKey> {

    public AbiBereichCache(B2Connection connection) {
        super(connection);
    }

    @Override
    protected DtaAbiStammPKey getParentKey(DtaAbiBereich element) {
        return element.pKey.abistammPKey;
    }

    @Override
    protected DtaAbiStammPKey getParentKeyFromKey(DtaAbiBereichPKey pKey) {
        return pKey.abistammPKey;
    }

    @Override
    public DtaAbiBereich insert(DtaAbiBereich element) {
        // put sends IWRT and copies the server's answer into element, so the clone stored below
        // already carries what the server returned, and the cache holds the clone rather than the
        // caller's object.
        put("IWRT", element);
        return super.insert((DtaAbiBereich) element.clone());
    }

    @Override
    public DtaAbiBereich update(DtaAbiBereich element) {
        put("IUPD", element);
        return super.update(element);
    }

    /** Writes the formula of the area (ABBPUT IFOR). */
    public DtaAbiBereich updateFormel(DtaAbiBereich element) {
        put("IFOR", element);
        return super.update(element);
    }

    @Override
    public DtaAbiBereich delete(DtaAbiBereichPKey pKey) {
        B3MessagePutRequest req = MessageFactory.newPutReq(MessageFactory.putAbiBereichReq);
        B3MessagePutResponse resp = MessageFactory.newPutResp(MessageFactory.putAbiBereichResp);
        req.getPKeyZeile(0).copyFrom(pKey);
        // Only the key goes out; a non-zero return code throws before super.delete, so the area
        // stays cached.
        if (getConnection().anfragen3("ABBPUT", "IDEL", req, resp) != 0) {
            throw new RuntimeException(getConnection().getMessage());
        }
        return super.delete(pKey);
    }

    private void put(String opCode, DtaAbiBereich element) {
        B3MessagePutRequest req = MessageFactory.newPutReq(MessageFactory.putAbiBereichReq);
        B3MessagePutResponse resp = MessageFactory.newPutResp(MessageFactory.putAbiBereichResp);
        req.getPKeyZeile(0).copyFrom(element.pKey);
        req.getDataZeile(0).copyFrom(element.data);
        if (getConnection().anfragen3("ABBPUT", opCode, req, resp) != 0) {
            throw new RuntimeException(getConnection().getMessage());
        }
        // Runs only on success; the caller's element now holds the server's version of the record.
        element.copyFrom(resp.data);
    }

    @Override
    protected void loadCacheData(DtaAbiStammPKey parent) {
        B3MessageQryRequest req = MessageFactory.newQryReq(MessageFactory.qryAbiBereichReq);
        B3MessageQryResponse resp = MessageFactory.newQryResp(MessageFactory.qryAbiBereichResp);
        req.sKey.copyFrom(parent);
        int rc = getConnection().anfragen3("ABBQRY", "IQRY", req, resp);
        while (rc == 0 && resp.count.getContent() != 0) {
            for (int i = 0; i < resp.count.getContent(); i++) {
                DtaAbiBereich dta = new DtaAbiBereich();
                dta.copyFrom(resp.getZeile(i));
                loadIntoCache(dta);
            }
            // A page shorter than the row array is the last one. With a 50-row array and 120
            // areas, pages of 50, 50 and 20 come back and the third stops here. With exactly 100
            // areas, the third request brings count 0 or code 95 instead.
            if (resp.count.getContent() < resp.zeile.length) break;
            req.token.copyFrom(resp.token);
            rc = getConnection().anfragen3("ABBQRY", "IQRY", req, resp);
        }
        // 95 ends the query without error
        if (rc != 0 && rc != 95) {
            throw new RuntimeException(getConnection().getMessage());
        }
    }
}
