/*
 * Keeps units of measure grouped by the manHH field of their primary key and keeps the server in
 * step with the cache. loadCacheData fetches one such group page by page through query messages
 * and passes every row to loadIntoCache. insert, update and delete each send a one-row put message
 * and call the inherited cache method only after the server returned 0. Any other return code
 * raises a RuntimeException with the connection's message, and the cache is not changed.
 */
package de.ixnovo.Kai.cache;

import de.ixnovo.Kai.MessageFactory;
import de.ixnovo.Kai.data.DtaMandantPKey;
import de.ixnovo.Kai.data.DtaMengenEinheit;
import de.ixnovo.Kai.data.DtaMengenEinheitPKey;
import de.ixnovo.halloServer.B2Connection;
import de.ixnovo.halloServer.messages.B3MessagePutRequest;
import de.ixnovo.halloServer.messages.B3MessagePutResponse;
import de.ixnovo.halloServer.messages.B3MessageQryRequest;
import de.ixnovo.halloServer.messages.B3MessageQryResponse;

/**
 * Cache für Mengeneinheiten.
 */
public class MengeneinheitCache
        extends
        AbstractCache<DtaMengenEinheit, DtaMandantPKey, DtaMengenEinheitPKey> {

    /**
     * ctor
     * 
     * @param serverPoolConnection
     */
    public MengeneinheitCache(B2Connection serverPoolConnection) {
        super(serverPoolConnection);
    }

    /**
     * The inherited cache groups elements by this parent key, so a unit lands in the group of the
     * manHH of its own key.
     */
    @Override
    protected DtaMandantPKey getParentKey(DtaMengenEinheit data) {
        return data.pKey.manHH;
    }

    /**
     * Must give the same parent as getParentKey does for the element with this key, so a lookup by
     * key reaches the group the element was loaded into.
     */
    @Override
    protected DtaMandantPKey getParentKeyFromKey(DtaMengenEinheitPKey pKey) {
        return pKey.manHH;
    }

    /**
     * Laden der Daten vom Server.
     * 
     * @param parent
     */
    @Override
    protected void loadCacheData(DtaMandantPKey parent) {

        B3MessageQryRequest qryReq = MessageFactory
                .newQryReq(MessageFactory.qryMenReq);
        B3MessageQryResponse qryResp = MessageFactory
                .newQryResp(MessageFactory.qryMenResp);

        int rc;

        // Only the parent goes into the search key, so one call loads exactly one manHH group.
        qryReq.sKey.copyFrom(parent);
        rc = getConnection().anfragen3("MENQRY", "IQRE", qryReq, qryResp);
        // Each pass handles one page; a nonzero code or a page with zero rows ends loading.
        while (rc == 0 && qryResp.count.getContent() != 0) {

            for (int i = 0; i < qryResp.count.getContent(); i++) {

                DtaMengenEinheit objectFromResp = new DtaMengenEinheit();

                objectFromResp.copyFrom(qryResp.getZeile(i));

                loadIntoCache(objectFromResp);
            }

            // A page with fewer rows than the response can hold is the last. With 50 slots, 120
            // rows arrive as 50, 50 and 20, and the third page breaks here. If the total is an
            // exact multiple, one more request is sent and the loop ends on its zero count or
            // nonzero code.
            if (qryResp.count.getContent() < qryResp.zeile.length) {
                break;
            }

            // Handing the response token back requests the page after the one just read.
            qryReq.token.copyFrom(qryResp.token);
            rc = getConnection().anfragen3("MENQRY", "IQRE", qryReq, qryResp);
        }

        // Return code 95 ends loading without an exception, like 0; any other code throws.
        if (rc != 0 && rc != 95)
            throw new RuntimeException(getConnection().getMessage());
    }

    /**
     * Einfügen einer neuen Mengeneinheit.
     * 
     * @param mengeneinheitElement
     *            das neue Element
     * @return das Native Java Element
     */
    @Override
    public DtaMengenEinheit insert(DtaMengenEinheit mengeneinheitElement) {

        B3MessagePutRequest putReq = MessageFactory
                .newPutReq(MessageFactory.putMenReq);
        B3MessagePutResponse putResp = MessageFactory
                .newPutResp(MessageFactory.putMenResp);

        putReq.getPKeyZeile(0).copyFrom(mengeneinheitElement.pKey);
        putReq.getDataZeile(0).copyFrom(mengeneinheitElement.data);

        if (getConnection().anfragen3("MENPUT", "IWRT", putReq, putResp) != 0)
            throw new RuntimeException(getConnection().getMessage());

        // The data the server sent back is written into the caller's object before caching.
        mengeneinheitElement.data.copyFrom(putResp.data);

        // The cache gets the clone() result rather than the caller's instance.
        return super.insert((DtaMengenEinheit) mengeneinheitElement.clone());
    }

    /**
     * Update eines Elementes.
     * 
     * @param mengeneinheitElement
     *            das Element
     * @return das Native Java Element
     */
    @Override
    public DtaMengenEinheit update(DtaMengenEinheit mengeneinheitElement) {

        B3MessagePutRequest putReq = MessageFactory
                .newPutReq(MessageFactory.putMenReq);
        B3MessagePutResponse putResp = MessageFactory
                .newPutResp(MessageFactory.putMenResp);

        putReq.getPKeyZeile(0).copyFrom(mengeneinheitElement.pKey);
        putReq.getDataZeile(0).copyFrom(mengeneinheitElement.data);

        if (getConnection().anfragen3("MENPUT", "IUPD", putReq, putResp) != 0)
            throw new RuntimeException(getConnection().getMessage());

        mengeneinheitElement.data.copyFrom(putResp.data);

        // Unlike insert, the caller's own instance goes to the inherited update.
        return super.update(mengeneinheitElement);
    }

    /**
     * Löschen eines Elementes
     * 
     * @param mengeneinheitPKey
     *            der PrimärKey des zu löschenden Elementes
     * @return das Native Java Element
     */
    @Override
    public DtaMengenEinheit delete(DtaMengenEinheitPKey mengeneinheitPKey) {

        B3MessagePutRequest putReq = MessageFactory
                .newPutReq(MessageFactory.putMenReq);
        B3MessagePutResponse putResp = MessageFactory
                .newPutResp(MessageFactory.putMenResp);

        // A delete sends only the key, no data row.
        putReq.getPKeyZeile(0).copyFrom(mengeneinheitPKey);

        if (getConnection().anfragen3("MENPUT", "IDEL", putReq, putResp) != 0)
            throw new RuntimeException(getConnection().getMessage());

        // The entry leaves the cache only after the server accepted the delete.
        return super.delete(mengeneinheitPKey);
    }

}
