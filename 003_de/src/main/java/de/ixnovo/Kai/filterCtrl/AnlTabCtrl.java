/*
 * Imports and exports the field definitions of one asset tableau, which is passed in as params.
 * Import runs in two passes. The validation pass converts each record through the import filter,
 * checks it against the target tableau, stages it in allValues and merges free items into fiMap,
 * built from cached fields overlaid with the staged ones. afterImportValidation then evaluates all
 * formulas over that map. The import pass writes the staged fields to the field cache in staging
 * order, inserting or updating according to each row's operation code. Export pages through the
 * tableau's fields on the server and hands each field, together with the tableau, to the export
 * filter.
 */
package de.ixnovo.Kai.filterCtrl;

import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.DataItems.B3DataGroupItem;
import de.ixnovo.Kai.MessageFactory;
import de.ixnovo.Kai.cache.AnlTableauFieldCache;
import de.ixnovo.Kai.cache.KeyConverter;
import de.ixnovo.Kai.cache.cacheFilter.CacheFilterModes;
import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.client.KaiClient;
import de.ixnovo.Kai.client.anl.CtrlAnl;
import de.ixnovo.Kai.client.freeitemsdef.FidMethods;
import de.ixnovo.Kai.data.DtaAnlTab;
import de.ixnovo.Kai.data.DtaAnlTabField;
import de.ixnovo.Kai.data.DtaAnlTabPKey;
import de.ixnovo.Kai.data.DtaCountData;
import de.ixnovo.Kai.filter.IExportFilter;
import de.ixnovo.Kai.filter.IImportFilter;
import de.ixnovo.Kai.freeItems.FormelFunctions;
import de.ixnovo.Kai.freeItems.FormelParser;
import de.ixnovo.Kai.freeItems.FreeItem;
import de.ixnovo.Kai.freeItems.FreeItemException;
import de.ixnovo.halloServer.messages.B3MessageQryRequest;
import de.ixnovo.halloServer.messages.B3MessageQryResponse;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

public class AnlTabCtrl extends FilterCtrl {
    /**
     * Staged import rows exactly as the filter returns them. Index 0 is the field definition,
     * index 1 the operation code where "IWRT" means a new field, and index 2 the tableau header
     * from the file. The list is filled during validation and consumed front to back by
     * processImportRecord.
     */
    private ArrayList<Object[]> allValues = new ArrayList<>();

    /**
     * Free items keyed by name, accumulated across all validation records for the formula check. A
     * later put under the same name replaces the earlier item.
     */
    private Map<String, FreeItem> fiMap = new TreeMap<>();

    public AnlTabCtrl() {
        super();
    }

    /**
     * Converts and checks one record, stages it, and extends fiMap for the later formula check. It
     * returns true once the record is staged and false for a null record.
     */
    protected boolean processImportValidationRecord(Object record) throws Exception {
        if(record != null) {
            DtaAnlTab dtaAnlTab = (DtaAnlTab) params;
            Map<String, String> m = (Map) record;
            // The target tableau name is added to the raw record before the filter converts it.
            m.put("tabname", dtaAnlTab.pKey.tabname.getContent());
            DtaAnlTabField dta = null;
            try {
                DialogController dc = DialogController.getInstance();

                Object[] data = ((IImportFilter) filter).processImportRecord(record);
                dta = (DtaAnlTabField) data[0];
                DtaAnlTab dtaAnlTabImpo = (DtaAnlTab) data[2];

                // The field is always attached to the target tableau, whatever tableau key the
                // file carried.
                dta.pKey.tabKey.copyFrom(dtaAnlTab.pKey);

                // The application ID and the mode of the file's tableau must both equal those of
                // the target; otherwise the record is rejected with an ImportException.
                if(!dtaAnlTabImpo.data.applid.isContentEqual(dtaAnlTab.data.applid)) {
                    throw new ImportException(dta.pKey.tabKey.tabname.toString().trim() + "-" + dta.pKey.fieldName.toString(),
                        "Appl-ID unterschiedlich ("+
                            dtaAnlTabImpo.data.applid.toExternalString().trim() + "<>" +
                            dtaAnlTab.data.applid.toExternalString().trim()+
                            ").");
                }
                if (!dtaAnlTabImpo.data.applmode.isContentEqual(dtaAnlTab.data.applmode)) {
                    throw new ImportException(dta.pKey.tabKey.tabname.toString().trim() + "-" + dta.pKey.fieldName.toString(),
                            "Modus unterschiedlich ("+
                                    dtaAnlTabImpo.data.applmode.toExternalString().trim() + "<>" +
                                    dtaAnlTab.data.applmode.toExternalString().trim()+
                                    ").");
                }

                // New fields are limited by name prefix: in Import mode only names starting with
                // X, in every other mode only names starting with Z. For example, a new field Z01
                // is rejected in Import mode but accepted in Dialog mode.
                if (data[1].equals("IWRT")) {
                    if (dtaAnlTab.data.applmode.toString().trim().equals("Import")) {
                        if (!dta.pKey.fieldName.toString().startsWith("X")) {
                            throw new ImportException(dta.pKey.tabKey.tabname.toString().trim() + "-" + dta.pKey.fieldName.toString(),
                                    "Neuanlage nur für Referenz-Felder möglich.");
                        }
                    }
                    else {
                        if (!dta.pKey.fieldName.toString().startsWith("Z")) {
                            throw new ImportException(dta.pKey.tabKey.tabname.toString().trim() + "-" + dta.pKey.fieldName.toString(),
                                    "Neuanlage nur für Zwischenfelder möglich.");
                        }
                    }
                }
                KaiClient.getInstance().getCtrlAnl().checkAtf(dta,data[1].toString());
                // A row is staged only after every check above has passed.
                allValues.add(data);

                protocol("CHK", dta.pKey.tabKey.tabname.toString().trim() + "-"+ dta.pKey.fieldName.toString(),"");

                // Free items are recreated on every record and merged into fiMap, replacing
                // entries of the same name.
                fiMap.putAll(FidMethods.createFreeItems(
                    dc.cacheManager,
                    dc.user.getMandantString(),
                    dc.user.getBucKreisString(),
                    "   ",
                    "   ",
                    null ));

                // Starts from the cached fields of the target tableau, then lets every staged
                // field replace the cached one of the same name. This way formulas are checked
                // against the state the import would produce.
                Map<String,DtaAnlTabField> atfMap = new TreeMap<>();
                atfMap.putAll(dc.cacheManager.get(AnlTableauFieldCache.class).getAll(
                    KeyConverter.getAnlTableauKey(
                        dc.user.getManHH(),
                        dtaAnlTab.pKey.tabname.toString()),
                    CacheFilterModes.FLAT));
                for(Object[] actValue: allValues) {
                    DtaAnlTabField dtaAnlTabField = (DtaAnlTabField) actValue[0];
                    atfMap.put(dtaAnlTabField.pKey.fieldName.getContent(), dtaAnlTabField);
                }

                fiMap.putAll(CtrlAnl.createAtfList(
                    dtaAnlTab.data.applid.toString().trim(),
                    dtaAnlTab.data.applmode.toString().trim(),
                    true,
                    false,
                    true,
                    true,
                    atfMap));

                // In Import mode the fields of the client's Dialog tableau are added as well, and
                // the import is aborted if that tableau does not exist.
                if(dtaAnlTab.data.applmode.toString().trim().equals("Import")) {
                    DtaAnlTab dtaAnlDlgTab;
                    dtaAnlDlgTab = CtrlAnl.getDtaAnlTab(
                        dc.cacheManager,
                        dc.user.getBuckrParams(),
                        dc.user.getManHH(), "Dialog");
                    if (dtaAnlDlgTab == null) {
                        throw new ImportAbortException(null,"Für den Import ist ein Dialog-Tableau erforderlich.");
                    }
                    Map<String,DtaAnlTabField> atfDlgMap = dc.cacheManager.get(AnlTableauFieldCache.class).getAll(
                        KeyConverter.getAnlTableauKey(
                            dc.user.getManHH(),
                            dtaAnlDlgTab.pKey.tabname.toString()));

                    fiMap.putAll(CtrlAnl.createAtfList(
                        dtaAnlDlgTab.data.applid.toString().trim(),
                        dtaAnlDlgTab.data.applmode.toString().trim(),
                        true,
                        false,
                        true,
                        true,
                        atfDlgMap
                    ));
                }

                return true;
            }
            catch(Exception e) {
                // Errors are logged only at log level 200 or higher. ImportExceptions pass through
                // unchanged, and anything else is wrapped with a tabname-field key, or with an
                // empty key if the failure happened before the field was known.
                if(B2Protocol.getLogLevel() >= 200)
                    B2Protocol.getInstance().error(e);
                if(e instanceof ImportException)
                    throw e;
                throw new ImportException(dta == null ? "" : dta.pKey.tabKey.tabname.toString().trim() + "-" + dta.pKey.fieldName.toString(), e.getMessage());
            }
        }
        return false;
    }

    /**
     * Runs once all records are validated and computes every formula over the accumulated fiMap. A
     * failing free item is reported as an ImportException named after that item.
     */
    protected boolean afterImportValidation() throws Exception {
        DialogController dc = DialogController.getInstance();

        try {
            FormelParser fp = new FormelParser();
            fp.init(
                fiMap,
                new FormelFunctions(
                    KaiClient.getInstance().getServiceProvider(),
                    dc.user.getUser(),
                    dc.user.getBuckr()));
            fp.computeAllFormeln(true);
            return true;
        }
        catch(FreeItemException fie) {
            throw new ImportException(
                fie.getFreeItem().getName(),
                fie.getMessage());
        }
    }

    /**
     * Ignores the record's content beyond the null check and writes the oldest staged row instead,
     * so rows are written in the order they were staged. It returns false once nothing is left in
     * the staging list.
     */
    protected boolean processImportRecord(Object record) throws Exception {
        if(record != null && allValues.size() > 0) {
            DialogController dc = DialogController.getInstance();

            DtaAnlTabField dta = null;
            try {
                Object[] actValue = allValues.get(0);
                allValues.remove(0);

                dta = (DtaAnlTabField) actValue[0];
                // "IWRT" inserts a new field, and any other code updates an existing one. The
                // protocol entry uses INS or UPD to match.
                if (actValue[1].equals("IWRT")) {
                    dc.cacheManager.get(AnlTableauFieldCache.class).insert(dta);
                }
                else {
                    dc.cacheManager.get(AnlTableauFieldCache.class).update(dta);
                }

                protocol((actValue[1].equals("IWRT")) ? "INS" : "UPD", dta.pKey.tabKey.tabname.toString().trim() + "-"
                        + dta.pKey.fieldName.toString(), dta.data.bezeichnung.toString());

                return true;
            }
            catch(Exception e) {
                if(B2Protocol.getLogLevel() >= 200)
                    B2Protocol.getInstance().error(e);
                if(e instanceof ImportException)
                    throw e;
                throw new ImportException(dta.pKey.tabKey.tabname.toString().trim() + "-" + dta.pKey.fieldName.toString(), e.getMessage());
            }
        }
        return false;
    }

    /**
     * Writes all fields of the tableau within this single call. Every exit path returns false: a
     * cancellation, the last short page, or the loop ending.
     */
    public boolean processExportRecord() throws Exception {
        DialogController dc = DialogController.getInstance();

        B3MessageQryRequest atfReq = MessageFactory.newQryReq(MessageFactory.qryAnlTabFieldsReq);
        B3MessageQryResponse atfResp = MessageFactory.newQryResp(MessageFactory.qryAnlTabFieldsResp);

        DtaAnlTab dtaAnlTab = (DtaAnlTab) params;
        ((DtaAnlTabPKey) atfReq.sKey).manHH.copyFrom(dc.user.getManHH());
        ((DtaAnlTabPKey) atfReq.sKey).tabname.copyFrom(dtaAnlTab.pKey.tabname);

        int returnCode = dc.con.anfragen3("ATFQRY", "IQRY", atfReq, atfResp);
        // Pages through the fields with the continuation token until the server returns an error
        // or an empty page.
        while(returnCode == 0 && atfResp.count.getContent() != 0) {
            for(int i = 0; i < atfResp.count.getContent(); i++) {
                if(progressMonitor.isCanceled())
                    return false;

                DtaAnlTabField dtaAnlTabField = new DtaAnlTabField();
                dtaAnlTabField.copyFrom(atfResp.getZeile(i));
                // The export filter receives the tableau header and exactly one field per call.
                B3DataGroupItem[] daten = new B3DataGroupItem[]{dtaAnlTab, dtaAnlTabField};
                writer.write(filter.getExportName(), ((IExportFilter)filter).processExportRecord(daten));
                protocol("EXP", dtaAnlTabField.pKey.tabKey.tabname.toString().trim()
                        + "-"+ dtaAnlTabField.pKey.fieldName.toString().trim() , dtaAnlTabField.data.bezeichnung
                        .toString());
            }
            // A page with fewer rows than the response can hold is the last one.
            if(atfResp.count.getContent() < atfResp.zeile.length)
                return false;
            atfReq.token.copyFrom(atfResp.token);
            returnCode = dc.con.anfragen3("ATFQRY", "IQRY", atfReq, atfResp);
        }
        // This line is reached only after the loop condition has failed, so it evaluates to false
        // as well.
        return returnCode == 0 &&  atfResp.count.getContent() != 0;
    }

    protected boolean processUndoRecord(Object record) throws Exception {
        return(false);
    }

    protected int getImportRecordCount() throws Exception {
        // The import total is whatever the reader reports for the input file.
        return reader.getRecordCount();
    }

    /**
     * Counts the tableau's fields with the same client and tableau key as the export query. A
     * failed count throws with the connection's message instead of returning 0.
     */
    protected int getExportRecordCount() throws Exception {

        DialogController dc = DialogController.getInstance();

        B3MessageQryRequest req = MessageFactory.newQryReq(MessageFactory.qryAnlTabFieldsReq);
        B3MessageQryResponse resp = MessageFactory.newQryResp(MessageFactory.qryCountResp);

        DtaAnlTab dtaAnlTab = (DtaAnlTab)params;
        ((DtaAnlTabPKey) req.sKey).manHH.copyFrom(dc.user.getManHH());
        ((DtaAnlTabPKey) req.sKey).tabname.copyFrom(dtaAnlTab.pKey.tabname);

        if(dc.con.anfragen3("ATFQRY", "CNT", req, resp) == 0) {
            return ((DtaCountData) resp.getZeile(0)).count.getContent();
        }

        throw new RuntimeException(dc.con.getMessage());
    }

    public String getType() {
        return "Anlagen-Tableau";
    }

    /**
     * Returns the tableau's trimmed mode, for example Import or Dialog.
     */
    public String getFileNamePrefix() {
        DtaAnlTab dtaAnlTab = (DtaAnlTab) params;
        return(dtaAnlTab.data.applmode.toString().trim());
    }

    /**
     * The import relies on this setting: processImportRecord writes only rows that were staged
     * during validation.
     */
    protected boolean withValidation() {
        return true;
    }
}
