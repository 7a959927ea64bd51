/*
 * Exports DtaInvTmp rows, fetched page by page from INVTMPQRY with command IQNE, as DtaInv records
 * through the export filter and the writer. The search key for that query is taken from params.
 * getExportRecordCount asks the same service with NCNT for the total. Import, import count and
 * undo do nothing here.
 */
package de.ixnovo.Kai.filterCtrl;

import de.ixnovo.DataItems.B2DataItem;
import de.ixnovo.Kai.AnlBuProxy;
import de.ixnovo.Kai.MessageFactory;
import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.data.DtaCountData;
import de.ixnovo.Kai.data.DtaInv;
import de.ixnovo.Kai.data.DtaInvTmp;
import de.ixnovo.Kai.filter.IExportFilter;
import de.ixnovo.halloServer.messages.B3MessageQryRequest;
import de.ixnovo.halloServer.messages.B3MessageQryResponse;

public class InventarIgnoredNewCtrl extends FilterCtrl<Object> {
    @Override
    protected boolean processImportRecord(Object record) throws Exception {
        return false;
    }

    @Override
    public boolean processExportRecord() throws Exception {
        DialogController dc = DialogController.getInstance();
        B3MessageQryRequest req = MessageFactory.newQryReq(MessageFactory.qryInvTmpNewReq);
        B3MessageQryResponse resp = MessageFactory.newQryResp(MessageFactory.qryInvTmpResp);
        // params is cast to B2DataItem, so any other type fails here with a ClassCastException
        // before any request is sent.
        req.sKey.copyFrom((B2DataItem) this.params);

        // A return code of 0 means success; any other code skips the loop and makes the method
        // return false.
        int returnCode = dc.con.anfragen3("INVTMPQRY", "IQNE", req, resp);
        // Each response holds count rows in zeile, and the loop asks again with the response token
        // until a page comes back empty or short.
        while (returnCode == 0 && resp.count.getContent() != 0) {
            for (int i = 0; i < resp.count.getContent(); i++) {
                // Cancellation is checked for each row, so it can stop in the middle of a page,
                // and rows already written stay in the writer.
                if (this.progressMonitor.isCanceled()) return false;
                DtaInvTmp dtaInvTmp = new DtaInvTmp();

                dtaInvTmp.copyFrom(resp.getZeile(i));
                DtaInv dtaInv = new DtaInv();
                // Only manHH from the nested gangkey.abikey and nummer carry over into the DtaInv
                // key; the other key parts of the temporary row are dropped.
                dtaInv.pKey.manHH.copyFrom(dtaInvTmp.pKey.gangkey.abikey.manHH);
                dtaInv.pKey.nummer.copyFrom(dtaInvTmp.pKey.nummer);

                // copy neededData
                dtaInv.data.copyFrom(dtaInvTmp.data);

                // The export filter gets a two-element array: the record, and Boolean.FALSE as its
                // second element.
                Object[] data = new Object[2];
                data[0] = dtaInv;
                data[1] = Boolean.FALSE;
                this.writer.write(this.filter.getExportName(), ((IExportFilter) this.filter).processExportRecord(data));
                protocol("EXP", dtaInv.pKey.nummer.toString(), dtaInv.data.bez.toString());
            }
            // A page with fewer rows than zeile can hold is the last one, for example 37 rows in a
            // 50-slot page, and the method ends with false without another request.
            if (resp.count.getContent() < resp.zeile.length) return false;
            // The token from the response goes into the next request so the query goes on from
            // where this page stopped.
            req.token.copyFrom(resp.token);

            returnCode = dc.con.anfragen3("INVTMPQRY", "IQNE", req, resp);
        }
        // The loop only ends on a nonzero code or an empty page, so this expression always
        // evaluates to false.
        return returnCode == 0 && resp.count.getContent() != 0;
    }

    @Override
    protected int getExportRecordCount() throws Exception {
        DialogController dc = DialogController.getInstance();
        B3MessageQryRequest req = MessageFactory.newQryReq(MessageFactory.qryInvTmpNewReq);
        B3MessageQryResponse resp = MessageFactory.newQryResp(MessageFactory.qryCountResp);
        req.sKey.copyFrom((B2DataItem) this.params);
        int returnCode = dc.con.anfragen3("INVTMPQRY", "NCNT", req, resp);

        // The count query answers with one DtaCountData row whose count is the total; a nonzero
        // code throws a RuntimeException carrying the AnlBuProxy message.
        if (returnCode == 0) return ((DtaCountData) resp.getZeile(0)).count.getContent();
        throw new RuntimeException(AnlBuProxy.getInstance().getMessage());
    }

    @Override
    protected int getImportRecordCount() throws Exception {
        return 0;
    }

    @Override
    protected boolean processUndoRecord(Object o) throws Exception {
        return false;
    }

    @Override
    public String getType() {
        return "Inventar";
    }
}
