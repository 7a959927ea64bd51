/*
 * Moves GDPdU data between the asset backend and a file filter in both directions. On export, it
 * pages through the assets selected by search mode "NVA" and computes each asset's formulas. It
 * loads each asset, maps it into a data group and passes it to the export filter; a single-element
 * result goes to the writer. On import, each record passes through the import filter and is sent
 * as an "IMP" request. The first record under a new table name first triggers a "DEL" request for
 * that table. The fields lastTableName and count carry state from one call to the next.
 */
package de.ixnovo.Kai.filterCtrl;

import de.ixnovo.DataItems.B2DataElementItem;
import de.ixnovo.DataItems.B2DataItem;
import de.ixnovo.DataItems.B3DataGroupItem;
import de.ixnovo.Kai.AnlBuProxy;
import de.ixnovo.Kai.MessageFactory;
import de.ixnovo.Kai.XML;
import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.client.KaiClient;
import de.ixnovo.Kai.client.anl.ContextAnlDlg;
import de.ixnovo.Kai.data.DtaCountData;
import de.ixnovo.Kai.data.DtaReqContainer;
import de.ixnovo.Kai.filter.IExportFilter;
import de.ixnovo.Kai.filter.IImportFilter;
import de.ixnovo.Kai.freeItems.FormelFunctions;
import de.ixnovo.Kai.utils.GDPdU.GDPdUHelper;
import de.ixnovo.Kai.utils.GDPdU.TableDescriptor;
import de.ixnovo.Kai.utils.GDPdU.TableDescriptorFactory;
import de.ixnovo.halloServer.messages.B3MessagePutRequest;
import de.ixnovo.halloServer.messages.B3MessagePutResponse;
import de.ixnovo.halloServer.messages.B3MessageQryRequest;
import de.ixnovo.halloServer.messages.B3MessageQryResponse;

import java.util.ArrayList;
import java.util.Map;

public class GDPdUImportCtrl extends FilterCtrl {
    /**
     * Table name of the previous imported record. It starts as null, so the first record with a
     * table name always triggers the deletion step.
     */
    private String lastTableName = null;
    /**
     * Running number of assets read, kept across export calls. The start message is written only
     * while no asset has been read yet.
     */
    private int count = 0;

    @Override
    protected boolean processExportRecord()
            throws Exception
    {
        DialogController dc = DialogController.getInstance();
        progressMonitor.setProgress(0);
        progressMonitor.setMinimum(0);

        if (count == 0)
            protocol("INF", "", "Export Neuerfassungen wird ausgeführt."); //$NON-NLS-1$

        // A context with no primary key supplies the search-key structure that the query request
        // is built from.
        ContextAnlDlg contextAnlSKey = KaiClient.getInstance().getCtrlAnl().createAnlContext(dc.user.getManHH(),
                null, false, true, false, false, 1, "Dialog",
                true, false, true);
        B3MessageQryRequest req = AnlBuProxy.getInstance().createQryReq(contextAnlSKey.mAtf);
        B3MessageQryResponse resp = AnlBuProxy.getInstance().createQryResp();

        String applid = AnlBuProxy.getInstance().getApplID();
        // Sets the same search mode as getExportRecordCount, so the count and the records read
        // come from the same selection.
        B2DataElementItem suchModus = (B2DataElementItem) req.sKey.getItemByFieldName("A9999");
        suchModus.fromExternalString("NVA");

        // One formula-function instance is shared by every asset processed in this call.
        FormelFunctions formelFunctions = new FormelFunctions(KaiClient.getInstance().getServiceProvider(),
                dc.user.getUser(), dc.user.getBuckr());

        // Each "IQRY" call returns one page of keys. The loop ends on a non-zero return code or an
        // empty page.
        while (AnlBuProxy.getInstance().anfragen3("ANLQRY", "IQRY", req, resp) == 0) {
            if (resp.count.getContent() == 0)
                break;

            for (int i=0; i < resp.count.getContent(); i++) {
                // Cancellation is checked before each asset and aborts the whole export with a
                // plain Exception.
                if (progressMonitor.isCanceled())
                    throw new Exception("Operation abgebrochen."); //$NON-NLS-1$

                // Incremented before display, so the first asset shows as 1.
                progressMonitor.setProgress(++count);
                progressMonitor.setNote(count + " virtuelle Anlagegüter gelesen..."); //$NON-NLS-1$

                B3DataGroupItem anlPKey = resp.getZeile(i);
                ContextAnlDlg cad = KaiClient.getInstance().getCtrlAnl().createAnlContext(dc.user.getManHH(),
                        anlPKey, true, false, true, true, 0,
                        "Dialog", false, true, true);

                cad.formelParser.init(cad.mAtf, formelFunctions);
                cad.formelParser.computeAllFormeln(false);

                // Assets for which getAnl returns non-zero are skipped without a protocol entry.
                if (KaiClient.getInstance().getCtrlAnl().getAnl(dc.user.getManHH(), cad.mAtf) == 0) {

                    B3DataGroupItem anl =  new B3DataGroupItem();
                    XML.registerItemsFromResource(applid, "Dialog", anl, true, false, true);
                    XML.mapAtf2AnlDta(cad.mAtf, anl);

                    try {
                        // The filter's result is only used when it is an Object[] of exactly one
                        // element. A null result or any other length writes nothing.
                        Object result[] = (Object[]) ((IExportFilter)filter).processExportRecord(new Object[] { anl });
                        if (result != null) {
                            if (result.length == 1) {
                                // The second slot is an empty list. Any {severity, key, text}
                                // entries in it after the write are copied to the protocol.
                                Object record[] = new Object[] { result[0], new ArrayList<>() };
                                writer.write(filter.getExportName(), record);
                                @SuppressWarnings("unchecked")
                                ArrayList<String[]> messages = (ArrayList<String[]>) record[1];
                                for (String s[]: messages)
                                    protocol(s[0], s[1], s[2]);
                            }
                        }
                    }
                    catch(ImportException e) {
                        protocol("***", e.getKey(), e.getMessage());
                    }
                }
            }

            // Passing the response token back makes the next "IQRY" return the following page.
            // Without it, the same page would be fetched again.
            req.token.copyFrom(resp.token);
        }

        return false;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected boolean processImportRecord(Object record)
            throws Exception
    {
        if (record != null) {

            // The filter returns {table-name item, row data group, TableDescriptorFactory,
            // TableDescriptor}. A null table name skips the record, but true is still returned.
            Object data[] = ((IImportFilter)filter).processImportRecord(record);

            try {
                if (data[0] != null) {
                    // For records of tables A, A, B, this sends DEL A, IMP A, IMP A, DEL B, IMP B.
                    if (!data[0].toString().equals(lastTableName)) {
                        lastTableName = data[0].toString();
                        TableDescriptorFactory tdf = (TableDescriptorFactory) data[2];
                        TableDescriptor td = (TableDescriptor) data[3];

                        // erstmal die Tabelle löschen
                        B3MessagePutRequest req = MessageFactory.newPutReq(MessageFactory.putAnlReq);
                        B3MessagePutResponse resp = MessageFactory.newPutResp(MessageFactory.putAnlResp);
                        DtaReqContainer pKey = (DtaReqContainer) req.getPKeyZeile(0);
                        pKey.configParams.setContent(AnlBuProxy.getInstance().getConfigParams());
                        pKey.registerItem("TABLENAME", (B2DataItem) data[0]);

                        // The deletion is narrowed to the adviser and client fields when the
                        // factory names them. Their values come from the current record.
                        if (tdf.getBeraterFieldName() != null)
                            pKey.registerItem(tdf.getBeraterFieldName(), ((B3DataGroupItem)data[1]).getItemByFieldName(tdf.getBeraterFieldName()));
                        if (tdf.getMandantFieldName() != null)
                            pKey.registerItem(tdf.getMandantFieldName(), ((B3DataGroupItem)data[1]).getItemByFieldName(tdf.getMandantFieldName()));

                        int rc = AnlBuProxy.getInstance().anfragen3("ANLIMP", "DEL", req, resp);
                        // A non-zero return code becomes an Exception carrying the proxy message,
                        // which the catch below wraps.
                        if (rc != 0)
                            throw new Exception(AnlBuProxy.getInstance().getMessage());
                    }

                    B3MessagePutRequest req = MessageFactory.newPutReq(MessageFactory.putAnlReq);
                    B3MessagePutResponse resp = MessageFactory.newPutResp(MessageFactory.putAnlResp);
                    DtaReqContainer pKey = (DtaReqContainer) req.getPKeyZeile(0);
                    pKey.configParams.setContent(AnlBuProxy.getInstance().getConfigParams());
                    pKey.registerItem("TABLENAME", (B2DataItem) data[0]);
                    pKey.registerItem("TABLEDATA", (B2DataItem) data[1]);

                    int rc = AnlBuProxy.getInstance().anfragen3("ANLIMP", "IMP", req, resp);
                    if (rc != 0)
                        throw new Exception(AnlBuProxy.getInstance().getMessage());

                    protocol("IMP", lastTableName, "Datensatz importiert.");
                }

                return true;
            }
            catch(Exception e) {
                throw new ImportException("?", e.getMessage() + ": " + GDPdUHelper.getRecordAsString((Map<String, Object>) record));
            }
        }
        else {
            // A null record reinitialises the proxy for the user's current manHH value and ends
            // processing with false.
            AnlBuProxy.getInstance().init(DialogController.getInstance().user.getManHH(),
                    true);
            return false;
        }
    }

    @Override
    protected boolean processUndoRecord(Object record)
            throws Exception
    {
        // Undo is not supported; every record reports false.
        return false;
    }

    @Override
    protected int getExportRecordCount()
            throws Exception
    {
        ContextAnlDlg ctx = KaiClient.getInstance().getCtrlAnl().createAnlContext(
                DialogController.getInstance().user.getManHH(), null,
                true, false, false, false,
                4,
                "Dialog", true, false, true);
        ctx.mode = 1;

        B3MessageQryRequest req = AnlBuProxy.getInstance().createQryReq(ctx.mAtf);
        // A count-type response; its first row holds the number of matching assets.
        B3MessageQryResponse resp = MessageFactory.newQryResp(MessageFactory.qryCountResp);

        B2DataElementItem suchModus = (B2DataElementItem) req.sKey.getItemByFieldName("A9999");
        suchModus.fromExternalString("NVA");

        if (AnlBuProxy.getInstance().anfragen3("ANLQRY", "ICNT", req, resp) == 0)
            return ((DtaCountData)resp.getZeile(0)).count.getContent();

        // A failed count request throws unchecked with the proxy message.
        throw new RuntimeException(AnlBuProxy.getInstance().getMessage());
    }

    @Override
    protected int getImportRecordCount()
            throws Exception
    {
        // The import total comes straight from the reader.
        return reader.getRecordCount();
    }

    /**
     * Type identifier of this controller.
     */
    @Override
    public String getType() { return "GDPdU"; }
}
