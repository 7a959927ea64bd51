/*
 * Keeps DtaFreeItem records grouped by the DtaUTypePKey in their primary key. It loads them from
 * the server page by page, and writes each insert, update and delete to the server before the
 * shared cache base is called. getFilter builds a chain of filters by handing each new filter the
 * one built so far. initCache widens the key it initialises with by blanking two of its fields.
 * Any non-zero server return code, other than 95 after a query, becomes a RuntimeException
 * carrying the connection's message.
 */
package de.ixnovo.Kai.cache;

import de.ixnovo.Kai.MessageFactory;
import de.ixnovo.Kai.cache.cacheFilter.CacheFilter;
import de.ixnovo.Kai.cache.cacheFilter.CacheFilterModes;
import de.ixnovo.Kai.cache.cacheFilter.InheritedFilter;
import de.ixnovo.Kai.cache.cacheFilter.MinimizeKeyCacheFilter;
import de.ixnovo.Kai.cache.cacheFilter.NotExtendedViewCacheFilter;
import de.ixnovo.Kai.cache.cacheFilter.ParentCacheFilter;
import de.ixnovo.Kai.data.DtaFreeItem;
import de.ixnovo.Kai.data.DtaFreeItemPKey;
import de.ixnovo.Kai.data.DtaUTypePKey;
import de.ixnovo.halloServer.B2Connection;
import de.ixnovo.halloServer.messages.B3MessagePutRequest;
import de.ixnovo.halloServer.messages.B3MessagePutResponse;
import de.ixnovo.halloServer.messages.B3MessageQryRequest;
import de.ixnovo.halloServer.messages.B3MessageQryResponse;

import java.util.List;

public class FreeItemCache extends AbstractCache<DtaFreeItem,DtaUTypePKey,DtaFreeItemPKey> {
    public FreeItemCache(B2Connection connection){
        super(connection);
    }

    @Override
    protected DtaUTypePKey getParentKey(DtaFreeItem element) {
        return element.pKey.typeKey;
    }

    @Override
    protected DtaUTypePKey getParentKeyFromKey(DtaFreeItemPKey key) {
        return key.typeKey;
    }

    @Override
    protected CacheFilter<DtaFreeItem> getFilter(DtaUTypePKey parent, String stopBucKr, List<CacheFilterModes> cacheFilterModesList) {
        // Each filter below takes the chain built so far as its last constructor argument. A null
        // list gives ParentCacheFilter over InheritedFilter over NotExtendedViewCacheFilter. A
        // list with only FLAT adds MinimizeKeyCacheFilter innermost. A list with EXTENDEDVIEW but
        // not FLAT leaves just an InheritedFilter over null.
        CacheFilter<DtaFreeItem> filter = null;
        if(cacheFilterModesList!=null){
            if(cacheFilterModesList.contains(CacheFilterModes.FLAT)){
                filter = new MinimizeKeyCacheFilter<>(parent);
            }
            if(!cacheFilterModesList.contains(CacheFilterModes.EXTENDEDVIEW)){
                filter = new NotExtendedViewCacheFilter<>(stopBucKr,filter);
            }
        }else{
            // A null mode list is handled like a list without EXTENDEDVIEW, but FLAT cannot apply,
            // so the inner filter passed here is null.
            filter = new NotExtendedViewCacheFilter<>(stopBucKr,filter);
        }
        // InheritedFilter is added in every case, whatever the modes.
        filter = new InheritedFilter<>(parent,stopBucKr,filter);
        if(cacheFilterModesList==null || !cacheFilterModesList.contains(CacheFilterModes.EXTENDEDVIEW)){
            filter = new ParentCacheFilter<>(parent,filter);
        }
        return filter;
    }

    @Override
    protected void initCache(DtaUTypePKey parent) {
        // Works on a clone, so the untertyp and haupttyp fields are set on that object rather than
        // on parent.
        DtaUTypePKey initKey = (DtaUTypePKey) parent.clone();
        initKey.untertyp.fromExternalString("");
        initKey.hauptTypeKey.haupttyp.fromExternalString("");
        // The base cache is initialised with the altered key, not with parent.
        super.initCache(initKey);
    }

    @Override
    protected void loadCacheData(DtaUTypePKey parent) {
        B3MessageQryRequest req = MessageFactory.newQryReq(MessageFactory.qryFreeItemReq);
        B3MessageQryResponse resp = MessageFactory.newQryResp(MessageFactory.qryFreeItemResp);
        req.sKey.copyFrom(parent);
        // anfragen3 fills resp in place, and the same req and resp objects are reused for every
        // page.
        int rc = getConnection().anfragen3("FIDQRY","IQRE",req,resp);
        while(rc==0 && resp.count.getContent()!=0 ){
            for (int i = 0; i < resp.count.getContent(); i++) {
                DtaFreeItem dta = new DtaFreeItem();
                dta.copyFrom(resp.getZeile(i));
                loadIntoCache(dta);
            }
            // A page with fewer rows than resp.zeile can hold is the last one. With room for 50
            // rows, a count of 50 asks for another page and a count of 12 stops here.
            if(resp.count.getContent() < resp.zeile.length)break;
            // The response token is sent back so the next request continues after the rows already
            // loaded.
            req.token.copyFrom(resp.token);
            rc = getConnection().anfragen3("FIDQRY","IQRE",req,resp);
        }
        // 95 ends the query without error
        if(rc!= 0 && rc!= 95){
            throw new RuntimeException(getConnection().getMessage());
        }
    }

    @Override
    public DtaFreeItem insert(DtaFreeItem element) {
        B3MessagePutRequest req = MessageFactory.newPutReq(MessageFactory.putFreeItemReq);
        B3MessagePutResponse resp = MessageFactory.newPutResp(MessageFactory.putFreeItemResp);
        // Only row 0 of the put request is filled, so each call writes one item.
        req.getPKeyZeile(0).copyFrom(element.pKey);
        req.getDataZeile(0).copyFrom(element.data);
        int rc = getConnection().anfragen3("FIDPUT","IWRT",req,resp);
        if(rc!=0){
            throw new RuntimeException(getConnection().getMessage());
        }
        // Data returned by the server replaces the element's data before caching, so the caller's
        // element shows it too.
        element.data.copyFrom(resp.data);
        // The base insert receives a clone rather than the caller's object, while update below
        // passes element itself.
        return super.insert((DtaFreeItem)element.clone());
    }

    @Override
    public DtaFreeItem update(DtaFreeItem element) {
        B3MessagePutRequest req = MessageFactory.newPutReq(MessageFactory.putFreeItemReq);
        B3MessagePutResponse resp = MessageFactory.newPutResp(MessageFactory.putFreeItemResp);
        req.getPKeyZeile(0).copyFrom(element.pKey);
        req.getDataZeile(0).copyFrom(element.data);
        int rc = getConnection().anfragen3("FIDPUT","IUPD",req,resp);
        if(rc!=0){
            throw new RuntimeException(getConnection().getMessage());
        }
        element.data.copyFrom(resp.data);
        return super.update(element);
    }

    @Override
    public DtaFreeItem delete(DtaFreeItemPKey element) {
        B3MessagePutRequest req = MessageFactory.newPutReq(MessageFactory.putFreeItemReq);
        B3MessagePutResponse resp = MessageFactory.newPutResp(MessageFactory.putFreeItemResp);
        req.getPKeyZeile(0).copyFrom(element);
        int rc = getConnection().anfragen3("FIDPUT","IDEL",req,resp);
        if(rc!=0){
            throw new RuntimeException(getConnection().getMessage());
        }
        // The cache is only changed after the server accepted the delete.
        return super.delete(element);
    }
}
