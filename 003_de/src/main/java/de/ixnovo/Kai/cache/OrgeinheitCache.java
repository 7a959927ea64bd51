/*
 * Keeps organisational units grouped by the manHH field of their key and writes every change to
 * the server before the cache is touched. loadCacheData pages through query responses for one
 * parent and hands each row to loadIntoCache. insert, update and the delete methods send one-row
 * put messages, and a nonzero return code raises a RuntimeException with the connection's message.
 * The one-argument delete goes through delete with an operation code. That method can ask the user
 * in a Swing dialog whether to send the request again with ADEL.
 */
package de.ixnovo.Kai.cache;

import de.ixnovo.Kai.MessageFactory;
import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.data.DtaMandantPKey;
import de.ixnovo.Kai.data.DtaOrgEinheit;
import de.ixnovo.Kai.data.DtaOrgEinheitPKey;
import de.ixnovo.halloServer.B2Connection;
import de.ixnovo.halloServer.messages.B3MessagePutRequest;
import de.ixnovo.halloServer.messages.B3MessagePutResponse;
import de.ixnovo.halloServer.messages.B3MessageQryRequest;
import de.ixnovo.halloServer.messages.B3MessageQryResponse;

import javax.swing.JOptionPane;

/**
 * Cache für Orgeinheits- Felder.
 */
public class OrgeinheitCache
        extends
        AbstractCache<DtaOrgEinheit, DtaMandantPKey, DtaOrgEinheitPKey> {

    /**
     * ctor
     * 
     * @param serverPoolConnection
     */
    public OrgeinheitCache(B2Connection serverPoolConnection) {
        super(serverPoolConnection);
    }

    @Override
    protected DtaMandantPKey getParentKey(DtaOrgEinheit data) {
        // Elements are grouped under the manHH of their own key; getParentKeyFromKey must return
        // the same value for that key.
        return data.pKey.manHH;
    }

    @Override
    protected DtaMandantPKey getParentKeyFromKey(DtaOrgEinheitPKey pKey) {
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
                .newQryReq(MessageFactory.qryOrgReq);
        B3MessageQryResponse qryResp = MessageFactory
                .newQryResp(MessageFactory.qryOrgResp);

        int rc;

        // The parent alone forms the search key, so one call fills one manHH group.
        qryReq.sKey.copyFrom(parent);
        rc = getConnection().anfragen3("ORGQRY", "IQRE", qryReq, qryResp);
        // Loading stops on a nonzero code or a page with zero rows.
        while (rc == 0 && qryResp.count.getContent() != 0) {

            for (int i = 0; i < qryResp.count.getContent(); i++) {

                DtaOrgEinheit objectFromResp = new DtaOrgEinheit();

                objectFromResp.copyFrom(qryResp.getZeile(i));

                loadIntoCache(objectFromResp);
            }

            // A page that is not full is the last one. A full page makes the loop fetch the next
            // page with the token copied below.
            if (qryResp.count.getContent() < qryResp.zeile.length) {
                break;
            }

            qryReq.token.copyFrom(qryResp.token);
            rc = getConnection().anfragen3("ORGQRY", "IQRE", qryReq, qryResp);
        }

        // Return code 95 ends loading like 0 does; any other nonzero code throws.
        if (rc != 0 && rc != 95)
            throw new RuntimeException(getConnection().getMessage());
    }

    /**
     * Einfügen einer neuen Orgeinheit.
     * 
     * @param orgeinheitElement
     *            das neue Element
     * @return das Native Java Element
     */
    @Override
    public DtaOrgEinheit insert(DtaOrgEinheit orgeinheitElement) {

        B3MessagePutRequest putReq = MessageFactory
                .newPutReq(MessageFactory.putOrgReq);
        B3MessagePutResponse putResp = MessageFactory
                .newPutResp(MessageFactory.putOrgResp);

        putReq.getPKeyZeile(0).copyFrom(orgeinheitElement.pKey);
        putReq.getDataZeile(0).copyFrom(orgeinheitElement.data);

        if (getConnection().anfragen3("ORGPUT", "IWRT", putReq, putResp) != 0)
            throw new RuntimeException(getConnection().getMessage());

        // The server's returned data replaces the element's data before a clone of it is cached.
        orgeinheitElement.data.copyFrom(putResp.data);

        return super.insert((DtaOrgEinheit) orgeinheitElement.clone());
    }

    /**
     * Update eines Elementes.
     * 
     * @param orgeinheitElement
     *            das Element
     * @return das Native Java Element
     */
    @Override
    public DtaOrgEinheit update(DtaOrgEinheit orgeinheitElement) {

        B3MessagePutRequest putReq = MessageFactory
                .newPutReq(MessageFactory.putOrgReq);
        B3MessagePutResponse putResp = MessageFactory
                .newPutResp(MessageFactory.putOrgResp);

        putReq.getPKeyZeile(0).copyFrom(orgeinheitElement.pKey);
        putReq.getDataZeile(0).copyFrom(orgeinheitElement.data);

        if (getConnection().anfragen3("ORGPUT", "IUPD", putReq, putResp) != 0)
            throw new RuntimeException(getConnection().getMessage());

        orgeinheitElement.data.copyFrom(putResp.data);

        // The passed element itself, now holding the server's data, goes to the inherited update.
        return super.update(orgeinheitElement);
    }

    @Override
    public DtaOrgEinheit delete(DtaOrgEinheitPKey orgeinheitPKey) {
        // Passing IDEL gives the one-argument delete the confirmation path for return code 2.
        return delete(orgeinheitPKey, "IDEL");
    }

    /**
     * Löschen eines Elementes
     *
     * @param orgeinheitPKey
     *                       der PrimärKey des zu löschenden Elementes
     * @param opCode         operation
     * @return das Native Java Element
     */
    public DtaOrgEinheit delete(DtaOrgEinheitPKey orgeinheitPKey, String opCode) {

        B3MessagePutRequest putReq = MessageFactory
                .newPutReq(MessageFactory.putOrgReq);
        B3MessagePutResponse putResp = MessageFactory
                .newPutResp(MessageFactory.putOrgResp);

        putReq.getPKeyZeile(0).copyFrom(orgeinheitPKey);

        // opCode is sent as given; only IDEL can lead to the dialog below.
        int rc = getConnection().anfragen3("ORGPUT", opCode, putReq, putResp);
        if (rc != 0) {

            // Return code 2 from an IDEL request is the only case offered to the user. The same
            // code with any other opCode, or any other nonzero code, throws with the server
            // message.
            if (rc == 2 && opCode.equals("IDEL")) {
                // The server's message is shown together with a question whether sub-entries
                // should be deleted as well.
                String message = getConnection().getMessage()
                        + "\nMöchten Sie die Untereinträge mit löschen?";

                // A modal yes/no dialog on the DialogController desktop pane blocks until the user
                // answers.
                int scd = JOptionPane.showConfirmDialog(
                        DialogController.getInstance().getDesktopPane(),
                        message, "Daten löschen", JOptionPane.YES_NO_OPTION,
                        JOptionPane.QUESTION_MESSAGE);

                // Only Yes retries. No, or closing the dialog, throws the abort exception, and
                // nothing is removed from the cache.
                if (scd == JOptionPane.YES_OPTION) {
                    // The same request goes out again with ADEL; a failure here throws with the
                    // connection's message.
                    rc = getConnection().anfragen3("ORGPUT", "ADEL", putReq, putResp);
                    if (rc != 0) {
                        throw new RuntimeException(getConnection().getMessage());
                    }
                } else {
                    throw new RuntimeException("Vorgang abgebrochen.");
                }
            } else {
                throw new RuntimeException(getConnection().getMessage());
            }
        }

        // Reached when IDEL succeeded at once or when the ADEL retry succeeded; only then is the
        // entry removed from the cache.
        return super.delete(orgeinheitPKey);
    }

}
