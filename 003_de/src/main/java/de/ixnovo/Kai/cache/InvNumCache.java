/*
 * Keeps DtaInvNum records grouped by pKey.uTypePKey and fills the shared cache base page by page
 * from the INUQRY service, using op code IQRY. It overrides none of the write methods, and its
 * filter ignores the requested modes.
 */
package de.ixnovo.Kai.cache;

import de.ixnovo.Kai.MessageFactory;
import de.ixnovo.Kai.cache.cacheFilter.CacheFilter;
import de.ixnovo.Kai.cache.cacheFilter.CacheFilterModes;
import de.ixnovo.Kai.cache.cacheFilter.InvNumCacheFilter;
import de.ixnovo.Kai.data.DtaInvNum;
import de.ixnovo.Kai.data.DtaInvNumPKey;
import de.ixnovo.Kai.data.DtaUTypePKey;
import de.ixnovo.halloServer.B2Connection;
import de.ixnovo.halloServer.messages.B3MessageQryRequest;
import de.ixnovo.halloServer.messages.B3MessageQryResponse;

import java.util.List;

public class InvNumCache extends AbstractCache<DtaInvNum,DtaUTypePKey,DtaInvNumPKey> {
    public InvNumCache(B2Connection connection){
        super(connection);
    }

    @Override
    protected DtaUTypePKey getParentKey(DtaInvNum element) {
        return element.pKey.uTypePKey;
    }

    @Override
    protected DtaUTypePKey getParentKeyFromKey(DtaInvNumPKey pKey) {
        return pKey.uTypePKey;
    }

    @Override
    protected CacheFilter<DtaInvNum> getFilter(DtaUTypePKey parent, String stopBucKr, List<CacheFilterModes> cacheFilterModesList) {
        // stopBucKr and cacheFilterModesList are not used; every call returns a new
        // InvNumCacheFilter built from parent alone.
        return new InvNumCacheFilter(parent);
    }

    @Override
    protected void loadCacheData(DtaUTypePKey parent) {
        B3MessageQryRequest req = MessageFactory.newQryReq(MessageFactory.qryInvNumReq);
        B3MessageQryResponse resp = MessageFactory.newQryResp(MessageFactory.qryInvNumResp);
        // The parent key is the only search criterion sent; paging state is added later through
        // req.token.
        req.sKey.copyFrom(parent);
        int rc = getConnection().anfragen3("INUQRY","IQRY",req,resp);
        while(rc==0 && resp.count.getContent()!=0){
            for (int i = 0; i < resp.count.getContent(); i++) {
                DtaInvNum dta = new DtaInvNum();
                dta.copyFrom(resp.getZeile(i));
                loadIntoCache(dta);
            }
            // With room for 50 rows in resp.zeile, a page of 50 triggers another request with the
            // returned token, while 49 or fewer ends loading.
            if(resp.count.getContent() < resp.zeile.length)break;
            req.token.copyFrom(resp.token);
            rc = getConnection().anfragen3("INUQRY","IQRY",req,resp);
        }
        // 95 ends the query without error
        if(rc!= 0 && rc!= 95){
            throw new RuntimeException(getConnection().getMessage());
        }
    }
}
