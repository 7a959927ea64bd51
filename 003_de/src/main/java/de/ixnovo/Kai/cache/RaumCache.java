/*
 * Keeps room records (DtaRaum) grouped by the floor key in their primary key, and writes every
 * insert, update and delete to the server before passing the record on to the base cache. Each
 * write fills one key row, and for insert and update one data row, sends it under "RAUPUT" with a
 * mode code, and throws a RuntimeException with the connection message on any nonzero result.
 * loadCacheData pages through "RAUQRY" results for one floor and hands each row to loadIntoCache.
 */
package de.ixnovo.Kai.cache;

import de.ixnovo.Kai.MessageFactory;
import de.ixnovo.Kai.data.DtaEtagePKey;
import de.ixnovo.Kai.data.DtaRaum;
import de.ixnovo.Kai.data.DtaRaumPKey;
import de.ixnovo.halloServer.B2Connection;
import de.ixnovo.halloServer.messages.B3MessagePutRequest;
import de.ixnovo.halloServer.messages.B3MessagePutResponse;
import de.ixnovo.halloServer.messages.B3MessageQryRequest;
import de.ixnovo.halloServer.messages.B3MessageQryResponse;

/**
 * Cache für RaumFelder.
 */
public class RaumCache extends
        AbstractCache<DtaRaum, DtaEtagePKey, DtaRaumPKey> {

    /**
     * ctor
     * 
     * @param serverPoolConnection
     */
    public RaumCache(B2Connection serverPoolConnection) {
        super(serverPoolConnection);
    }

    /**
     * Both parent lookups read the floor key held inside the primary key, so a record and its bare
     * key always fall into the same parent group.
     */
    @Override
    protected DtaEtagePKey getParentKey(DtaRaum data) {
        return data.pKey.etageKey;
    }

    @Override
    protected DtaEtagePKey getParentKeyFromKey(DtaRaumPKey pKey) {
        return pKey.etageKey;
    }

    /**
     * Einfügen eines neuen Raumfeldes.
     * 
     * @param raumElement
     *            das neue Element
     * @return das Native Java Element
     */
    @Override
    public DtaRaum insert(DtaRaum raumElement) {

        B3MessagePutRequest putReq = MessageFactory
                .newPutReq(MessageFactory.putRauReq);
        B3MessagePutResponse putResp = MessageFactory
                .newPutResp(MessageFactory.putRauResp);

        putReq.getPKeyZeile(0).copyFrom(raumElement.pKey);
        putReq.getDataZeile(0).copyFrom(raumElement.data);

        // A nonzero result throws before the base class is reached, so the cache is never changed
        // for a write the server rejected.
        if (getConnection().anfragen3("RAUPUT", "IWRT", putReq, putResp) != 0)
            throw new RuntimeException(getConnection().getMessage());

        // The caller's object is overwritten in place with the data the server returns, so the
        // cache stores the server's values and not the submitted ones.
        raumElement.data.copyFrom(putResp.data);

        // A clone goes into the cache, so the cached entry is a different object from the one
        // returned to the caller's reference.
        return super.insert((DtaRaum) raumElement.clone());
    }

    @Override
    public DtaRaum update(DtaRaum clientElement) {

        B3MessagePutRequest putReq = MessageFactory
                .newPutReq(MessageFactory.putRauReq);
        B3MessagePutResponse putResp = MessageFactory
                .newPutResp(MessageFactory.putRauResp);

        putReq.getPKeyZeile(0).copyFrom(clientElement.pKey);
        putReq.getDataZeile(0).copyFrom(clientElement.data);

        if (getConnection().anfragen3("RAUPUT", "IUPD", putReq, putResp) != 0)
            throw new RuntimeException(getConnection().getMessage());

        clientElement.data.copyFrom(putResp.data);

        return super.update(clientElement);
    }

    /**
     * Löschen eines Elementes
     * 
     * @param raumPKey
     *            der PrimärKey des zu löschenden Elementes
     * @return das Native Java Element
     */
    @Override
    public DtaRaum delete(DtaRaumPKey raumPKey) {

        B3MessagePutRequest putReq = MessageFactory
                .newPutReq(MessageFactory.putRauReq);
        B3MessagePutResponse putResp = MessageFactory
                .newPutResp(MessageFactory.putRauResp);

        // Delete sends only the key row; the data row stays as the factory created it.
        putReq.getPKeyZeile(0).copyFrom(raumPKey);

        if (getConnection().anfragen3("RAUPUT", "IDEL", putReq, putResp) != 0)
            throw new RuntimeException(getConnection().getMessage());

        return super.delete(raumPKey);
    }

    @Override
    protected void loadCacheData(DtaEtagePKey parent) {

        B3MessageQryRequest qryReq = MessageFactory
                .newQryReq(MessageFactory.qryRauReq);
        B3MessageQryResponse qryResp = MessageFactory
                .newQryResp(MessageFactory.qryRauResp);

        int rc;

        qryReq.sKey.copyFrom(parent);
        rc = getConnection().anfragen3("RAUQRY", "IQRE", qryReq, qryResp);
        // The loop stops on an error code or on an empty page, and each row is converted into a
        // new DtaRaum before caching.
        while (rc == 0 && qryResp.count.getContent() != 0) {

            for (int i = 0; i < qryResp.count.getContent(); i++) {

                DtaRaum objectFromResp = new DtaRaum();

                objectFromResp.copyFrom(qryResp.getZeile(i));

                loadIntoCache(objectFromResp);

            }

            // A page with fewer rows than the response can hold is the last one; for example, with
            // room for 50 rows, 120 records arrive as 50, 50 and 20, and no fourth request is
            // sent.
            if (qryResp.count.getContent() < qryResp.zeile.length) {
                break;
            }

            // The response token is copied into the request so that the next call continues after
            // the rows already read.
            qryReq.token.copyFrom(qryResp.token);
            rc = getConnection().anfragen3("RAUQRY", "IQRE", qryReq, qryResp);
        }

        // Besides 0, a return code of 95 is also accepted here; any other nonzero code throws.
        if (rc != 0 && rc != 95)
            throw new RuntimeException(getConnection().getMessage());
    }
}
