/*
 * Keeps DtaHType records grouped by pKey.manHH. It loads them page by page through HTYQRY and
 * writes each change through HTYPUT before the shared cache base is called. Insert and update copy
 * the data returned by the server into the element. Delete handles return code 2 by asking the
 * user whether to repeat the request with ADEL. Any other non-zero return code throws a
 * RuntimeException with the connection's message.
 */
package de.ixnovo.Kai.cache;

import de.ixnovo.Kai.MessageFactory;
import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.data.DtaHType;
import de.ixnovo.Kai.data.DtaHTypePKey;
import de.ixnovo.Kai.data.DtaMandantPKey;
import de.ixnovo.halloServer.B2Connection;
import de.ixnovo.halloServer.messages.B3MessagePutRequest;
import de.ixnovo.halloServer.messages.B3MessagePutResponse;
import de.ixnovo.halloServer.messages.B3MessageQryRequest;
import de.ixnovo.halloServer.messages.B3MessageQryResponse;

import javax.swing.JOptionPane;

public class HTypenCache extends AbstractCache<DtaHType,DtaMandantPKey,DtaHTypePKey> {

    public HTypenCache(B2Connection connection){
        super(connection);
    }

    @Override
    protected DtaMandantPKey getParentKey(DtaHType element) {
        return element.pKey.manHH;
    }

    @Override
    protected DtaMandantPKey getParentKeyFromKey(DtaHTypePKey key) {
        return key.manHH;
    }

    @Override
    protected void loadCacheData(DtaMandantPKey parent) {
        B3MessageQryRequest req = MessageFactory.newQryReq(MessageFactory.qryHTypeReq);
        B3MessageQryResponse resp = MessageFactory.newQryResp(MessageFactory.qryHTypeResp);
        req.sKey.copyFrom(parent);
        int rc = getConnection().anfragen3("HTYQRY","IQRE",req,resp);
        // The loop exits on an error, on an empty page, or through the break below when a page is
        // not full.
        while(rc==0 && resp.count.getContent()!=0){
            for (int i = 0; i < resp.count.getContent(); i++) {
                DtaHType dta = new DtaHType();
                dta.copyFrom(resp.getZeile(i));
                loadIntoCache(dta);
            }
            if(resp.count.getContent() < resp.zeile.length)break;
            // Sending the returned token back makes the next call continue where this page ended.
            req.token.copyFrom(resp.token);
            rc = getConnection().anfragen3("HTYQRY","IQRE",req,resp);
        }
        // 95 ends the query without error
        if(rc!= 0 && rc!= 95){
            throw new RuntimeException(getConnection().getMessage());
        }
    }

    @Override
    public DtaHType insert(DtaHType element){
        B3MessagePutRequest req = MessageFactory.newPutReq(MessageFactory.putHTypeReq);
        B3MessagePutResponse resp = MessageFactory.newPutResp(MessageFactory.putHTypeResp);
        req.getPKeyZeile(0).copyFrom(element.pKey);
        req.getDataZeile(0).copyFrom(element.data);
        int rc = getConnection().anfragen3("HTYPUT","IWRT",req,resp);
        if(rc!=0){
            throw new RuntimeException(getConnection().getMessage());
        }
        element.data.copyFrom(resp.data);
        // The base insert gets a clone of the updated element, while update below passes element
        // itself.
        return super.insert((DtaHType)element.clone());
    }

    @Override
    public DtaHType update(DtaHType element){
        B3MessagePutRequest req = MessageFactory.newPutReq(MessageFactory.putHTypeReq);
        B3MessagePutResponse resp = MessageFactory.newPutResp(MessageFactory.putHTypeResp);
        req.getPKeyZeile(0).copyFrom(element.pKey);
        req.getDataZeile(0).copyFrom(element.data);
        int rc = getConnection().anfragen3("HTYPUT","IUPD",req,resp);
        if(rc!= 0){
            throw new RuntimeException(getConnection().getMessage());
        }
        element.data.copyFrom(resp.data);
        return super.update(element);
    }

    @Override
    public DtaHType delete(DtaHTypePKey element){
        B3MessagePutRequest req = MessageFactory.newPutReq(MessageFactory.putHTypeReq);
        B3MessagePutResponse resp = MessageFactory.newPutResp(MessageFactory.putHTypeResp);
        req.getPKeyZeile(0).copyFrom(element);
        int rc = getConnection().anfragen3("HTYPUT","IDEL",req,resp);
        // Success on IDEL goes straight to the cache, with no dialog shown.
        if(rc==0)
            return super.delete(element);
        // 2: the entry still has sub-entries, ask before deleting them too
        if(rc!=2) {
            throw new RuntimeException(getConnection().getMessage());
        }
        String message = getConnection().getMessage()+"\nMöchten Sie die Untereinträge mit löschen?";
        int scd = JOptionPane.showConfirmDialog(DialogController.getInstance().getDesktopPane(), message, "Daten löschen", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
        // Any answer but YES, including closing the dialog, aborts with this message and leaves
        // the cache as it was.
        if(scd!=JOptionPane.YES_OPTION)throw new RuntimeException("Vorgang abgebrochen.");
        // req still holds the key from above, so only the op code changes for the second request.
        rc = getConnection().anfragen3("HTYPUT","ADEL",req,resp);
        if(rc!=0) {
            throw new RuntimeException(getConnection().getMessage());
        }
        return super.delete(element);
    }
}
