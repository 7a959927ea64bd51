/*
 * Keeps DtaGebaeude records grouped by pKey.manHH. It loads them page by page through GEBQRY and
 * sends each insert, update and delete through GEBPUT before the shared cache base is called.
 * Delete is the only write with a second step: return code 2 on IDEL opens a yes/no dialog and, if
 * confirmed, repeats the request with ADEL. Every other non-zero code ends in a RuntimeException
 * with the connection's message, and the base cache is not called.
 */
package de.ixnovo.Kai.cache;

import de.ixnovo.Kai.MessageFactory;
import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.data.DtaGebaeude;
import de.ixnovo.Kai.data.DtaGebaeudePKey;
import de.ixnovo.Kai.data.DtaMandantPKey;
import de.ixnovo.halloServer.B2Connection;
import de.ixnovo.halloServer.messages.B3MessagePutRequest;
import de.ixnovo.halloServer.messages.B3MessagePutResponse;
import de.ixnovo.halloServer.messages.B3MessageQryRequest;
import de.ixnovo.halloServer.messages.B3MessageQryResponse;

import javax.swing.JOptionPane;

public class GebaeudeCache extends AbstractCache<DtaGebaeude,DtaMandantPKey,DtaGebaeudePKey> {
    public GebaeudeCache(B2Connection connection){
        super(connection);
    }

    @Override
    protected DtaMandantPKey getParentKey(DtaGebaeude element) {
        return element.pKey.manHH;
    }

    @Override
    protected DtaMandantPKey getParentKeyFromKey(DtaGebaeudePKey pKey) {
        return pKey.manHH;
    }

    @Override
    public DtaGebaeude insert(DtaGebaeude element) {

        B3MessagePutRequest req = MessageFactory.newPutReq(MessageFactory.putGebReq);
        B3MessagePutResponse resp = MessageFactory.newPutResp(MessageFactory.putGebResp);
        req.getPKeyZeile(0).copyFrom(element.pKey);
        req.getDataZeile(0).copyFrom(element.data);
        int rc = getConnection().anfragen3("GEBPUT", "IWRT", req, resp);
        if (rc != 0) {
            throw new RuntimeException(getConnection().getMessage());
        }
        // Server-returned data replaces element.data before a clone of element goes to the base
        // insert.
        element.data.copyFrom(resp.data);
        return super.insert((DtaGebaeude)element.clone());
    }

    @Override
    public DtaGebaeude update(DtaGebaeude element) {
        B3MessagePutRequest req = MessageFactory.newPutReq(MessageFactory.putGebReq);
        B3MessagePutResponse resp = MessageFactory.newPutResp(MessageFactory.putGebResp);
        req.getPKeyZeile(0).copyFrom(element.pKey);
        req.getDataZeile(0).copyFrom(element.data);
        int rc = getConnection().anfragen3("GEBPUT", "IUPD", req, resp);
        if (rc != 0) {
            throw new RuntimeException(getConnection().getMessage());
        }
        element.data.copyFrom(resp.data);
        return super.update(element);
    }

    @Override
    public DtaGebaeude delete(DtaGebaeudePKey element) {
        // The one-argument delete always starts with IDEL, so it can reach the confirmation
        // dialog.
        return delete(element,"IDEL");
    }

    /**
     * opCode goes to GEBPUT as given. Only "IDEL" enables the dialog and retry on return code 2,
     * so a call with "ADEL" is sent directly, and a failure with any other code throws at once.
     */
    public DtaGebaeude delete(DtaGebaeudePKey element, String opCode) {
        B3MessagePutRequest req = MessageFactory.newPutReq(MessageFactory.putGebReq);
        B3MessagePutResponse resp = MessageFactory.newPutResp(MessageFactory.putGebResp);
        req.getPKeyZeile(0).copyFrom(element);
        int rc = getConnection().anfragen3("GEBPUT",opCode,req,resp);
        if(rc!= 0){
            // 2: the entry still has sub-entries, ask before deleting them too
            if(rc == 2 && opCode.equals("IDEL")) {
                String message = getConnection().getMessage()+"\nMöchten Sie die Untereinträge mit löschen?";
                // Closing the dialog returns CLOSED_OPTION, which is treated as a refusal just
                // like NO.
                int scd = JOptionPane.showConfirmDialog(DialogController.getInstance().getDesktopPane(), message, "Daten löschen", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                if(scd!=JOptionPane.YES_OPTION)throw new RuntimeException("Vorgang abgebrochen.");
                // The same req, still holding the key, is resent with ADEL, and resp is
                // overwritten.
                rc = getConnection().anfragen3("GEBPUT", "ADEL", req, resp);
                if (rc != 0) {
                    throw new RuntimeException(getConnection().getMessage());
                }
            }else{
                throw new RuntimeException(getConnection().getMessage());
            }

        }
        // Reached after a 0 from either the first request or the confirmed ADEL.
        return super.delete(element);
    }

    @Override
    protected void loadCacheData(DtaMandantPKey parent) {
        B3MessageQryRequest req = MessageFactory.newQryReq(MessageFactory.qryGebReq);
        B3MessageQryResponse resp = MessageFactory.newQryResp(MessageFactory.qryGebResp);
        req.sKey.copyFrom(parent);
        int rc = getConnection().anfragen3("GEBQRY","IQRE",req,resp);
        while(rc==0 && resp.count.getContent()!=0){
            for(int i=0;i<resp.count.getContent();i++){
                DtaGebaeude dta = new DtaGebaeude();
                dta.copyFrom(resp.getZeile(i));
                loadIntoCache(dta);
            }
            // A page shorter than resp.zeile ends loading; a full page sends the token back to
            // fetch more.
            if(resp.count.getContent() < resp.zeile.length)break;
            req.token.copyFrom(resp.token);
            rc = getConnection().anfragen3("GEBQRY","IQRE",req,resp);
        }
        // 95 ends the query without error
        if(rc!= 0 && rc!= 95){
            throw new RuntimeException(getConnection().getMessage());
        }
    }
}
