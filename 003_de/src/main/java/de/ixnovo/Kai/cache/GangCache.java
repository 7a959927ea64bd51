/*
 * Keeps DtaGang records grouped by pKey.abikey. It loads them page by page through GANGQRY and
 * writes each change through GANGPUT before calling the shared cache base. On success the whole
 * element is overwritten from the response. On failure the field attributes of numvon and numbis
 * are copied from the response into the caller's element before the exception is thrown.
 */
package de.ixnovo.Kai.cache;

import de.ixnovo.Kai.MessageFactory;
import de.ixnovo.Kai.data.DtaAbiStammPKey;
import de.ixnovo.Kai.data.DtaGang;
import de.ixnovo.Kai.data.DtaGangPKey;
import de.ixnovo.halloServer.B2Connection;
import de.ixnovo.halloServer.messages.B3MessagePutRequest;
import de.ixnovo.halloServer.messages.B3MessagePutResponse;
import de.ixnovo.halloServer.messages.B3MessageQryRequest;
import de.ixnovo.halloServer.messages.B3MessageQryResponse;

public class GangCache extends AbstractCache<DtaGang,DtaAbiStammPKey,DtaGangPKey> {

    public GangCache(B2Connection connection){
        super(connection);
    }

    @Override
    protected DtaAbiStammPKey getParentKey(DtaGang element) {
        return element.pKey.abikey;
    }

    @Override
    protected DtaAbiStammPKey getParentKeyFromKey(DtaGangPKey key) {
        return key.abikey;
    }

    @Override
    public DtaGang insert(DtaGang element) {
        B3MessagePutRequest req = MessageFactory.newPutReq(MessageFactory.putGangReq);
        B3MessagePutResponse resp = MessageFactory.newPutResp(MessageFactory.putGangResp);
        req.getPKeyZeile(0).copyFrom(element.pKey);
        req.getDataZeile(0).copyFrom(element.data);
        int rc = getConnection().anfragen3("GANGPUT","IWRT",req,resp);
        if(rc!= 0){
            // The failed response still carries attributes for numvon and numbis. They are copied
            // into the caller's element so it keeps them after the exception, while the cache is
            // not called.
            element.data.numvon.setFAttribut(((DtaGang) resp.data).data.numvon.getFAttribut());
            element.data.numbis.setFAttribut(((DtaGang) resp.data).data.numbis.getFAttribut());
            throw new RuntimeException(getConnection().getMessage());
        }
        // Here element itself, not only element.data, is overwritten from resp.data.
        element.copyFrom(resp.data);
        // The base insert gets a clone, while update passes element itself.
        return super.insert((DtaGang)element.clone());
    }

    @Override
    public DtaGang update(DtaGang element) {
        B3MessagePutRequest req = MessageFactory.newPutReq(MessageFactory.putGangReq);
        B3MessagePutResponse resp = MessageFactory.newPutResp(MessageFactory.putGangResp);
        req.getPKeyZeile(0).copyFrom(element.pKey);
        req.getDataZeile(0).copyFrom(element.data);
        int rc = getConnection().anfragen3("GANGPUT","IUPD",req,resp);
        if(rc!= 0){
            // Same attribute transfer as in insert, so a failed update also leaves the server's
            // attributes on the two fields.
            element.data.numvon.setFAttribut(((DtaGang) resp.data).data.numvon.getFAttribut());
            element.data.numbis.setFAttribut(((DtaGang) resp.data).data.numbis.getFAttribut());
            throw new RuntimeException(getConnection().getMessage());
        }
        element.copyFrom(resp.data);
        return super.update(element);
    }

    @Override
    public DtaGang delete(DtaGangPKey element) {
        B3MessagePutRequest req = MessageFactory.newPutReq(MessageFactory.putGangReq);
        B3MessagePutResponse resp = MessageFactory.newPutResp(MessageFactory.putGangResp);
        req.getPKeyZeile(0).copyFrom(element);
        int rc = getConnection().anfragen3("GANGPUT","IDEL",req,resp);
        if(rc!= 0){
            throw new RuntimeException(getConnection().getMessage());
        }
        // Reached only when GANGPUT returned 0 for IDEL; there is no confirmation path for
        // sub-entries here.
        return super.delete(element);
    }

    @Override
    protected void loadCacheData(DtaAbiStammPKey parent) {
        B3MessageQryRequest req = MessageFactory.newQryReq(MessageFactory.qryGangReq);
        B3MessageQryResponse resp = MessageFactory.newQryResp(MessageFactory.qryGangResp);
        req.sKey.copyFrom(parent);
        int rc =getConnection().anfragen3("GANGQRY","IQRY",req,resp);
        // The loop stops on a non-zero code, on an empty page, or through the break when a page is
        // shorter than resp.zeile. Otherwise the returned token fetches the next page.
        while ((rc == 0) && (resp.count.getContent() != 0)) {
            for (int i = 0; i < resp.count.getContent(); i++) {
                DtaGang dta = new DtaGang();
                dta.copyFrom(resp.getZeile(i));
                loadIntoCache(dta);
            }
            if(resp.count.getContent() < resp.zeile.length)break;
            req.token.copyFrom(resp.token);
            rc =getConnection().anfragen3("GANGQRY","IQRY",req,resp);
        }
        // 95 ends the query without error
        if(rc!= 0 && rc!= 95){
            throw new RuntimeException(getConnection().getMessage());
        }
    }
}
