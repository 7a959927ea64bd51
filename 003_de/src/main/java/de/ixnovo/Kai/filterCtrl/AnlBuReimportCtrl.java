/*
 * Re-imports asset numbers into inventory rows that still hold a coupling number in their asset
 * key. On the first import call it pages through all assets of the asset-book application and
 * builds a map from coupling number to asset key, skipping virtual assets and blank coupling
 * numbers. Each page of inventory rows handed in is then matched against that map. Unless the
 * filter is the test variant, each matched row is written back with the asset number, the
 * application ID and the coupling flag cleared. The count field serves both as progress counter
 * and as the sign that the map has been built. The expected record total comes from a separate
 * count query over the qualifying inventory rows.
 */
package de.ixnovo.Kai.filterCtrl;

import de.ixnovo.Basics.B2Convert;
import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.DataItems.B2DataElementBooleanItem;
import de.ixnovo.DataItems.B3DataGroupItem;
import de.ixnovo.Kai.AnlBuProxy;
import de.ixnovo.Kai.MessageFactory;
import de.ixnovo.Kai.Methods;
import de.ixnovo.Kai.XML;
import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.client.KaiClient;
import de.ixnovo.Kai.client.anl.ContextAnlDlg;
import de.ixnovo.Kai.client.anl.CtrlAnl;
import de.ixnovo.Kai.data.DtaCountData;
import de.ixnovo.Kai.data.DtaInv;
import de.ixnovo.Kai.data.DtaInvData;
import de.ixnovo.Kai.data.DtaInvSKey01;
import de.ixnovo.Kai.filter.standard.AnlBuReimportTest;
import de.ixnovo.halloServer.messages.B3MessagePutRequest;
import de.ixnovo.halloServer.messages.B3MessagePutResponse;
import de.ixnovo.halloServer.messages.B3MessageQryRequest;
import de.ixnovo.halloServer.messages.B3MessageQryResponse;

import java.util.HashMap;
import java.util.Map;

public class AnlBuReimportCtrl extends FilterCtrl<String> {
    /**
     * Rows processed so far. The value is fed to the progress monitor, and while it is still zero
     * processImportRecord builds the coupling map.
     */
    private int count = 0;

    /**
     * Maps the trimmed coupling number to the asset key produced by CtrlAnl.grp2Key. When a
     * coupling number occurs twice, the later asset replaces the earlier one and a warning is
     * logged.
     */
    private Map<String,String> anlagen = new HashMap<>();


    public AnlBuReimportCtrl() {
        super();
    }

    /**
     * Handles one page of inventory rows and returns whether that page was completely filled. A
     * null record, a cancellation or an empty coupling map each end the call with false, the last
     * two after logging.
     */
    protected boolean processImportRecord(Object record) throws Exception {
        DialogController dc = DialogController.getInstance();

        if (record == null) {
            return false;
        }
        // on the first call, build the map from coupling number to asset number
        if (count == 0) {
            protocol("INF","","Ermitteln der Koppelnummern/Anlagennummern");
            int anlagenCount = 0;
            ContextAnlDlg ctx;
            ctx = KaiClient.getInstance().getCtrlAnl().createAnlContext(dc.user.getManHH(),
                    null,
                    true,
                    false,
                    false,
                    false,
                    4,
                    "Dialog",
                    true,
                    false,
                    true);
            ctx.mode = 1;
            B3MessageQryRequest req = AnlBuProxy.getInstance().createQryReq(ctx.mAtf);
            B3MessageQryResponse resp = AnlBuProxy.getInstance().createQryResp();
            String koppelNummerFieldName = AnlBuProxy.getInstance().getDialogKoppelNummerFieldName();
            // Without a coupling field the map cannot be built, so the whole import aborts with an
            // exception instead of logging per row.
            if (koppelNummerFieldName == null) {
                throw new Exception("Keine Dialog-Koppelnummer definiert.");
            }
            // Adds the coupling field to the response layout so that each returned asset row
            // carries it.
            XML.addToQryResp(resp, AnlBuProxy.getInstance().getApplID(),
                    "Dialog", AnlBuProxy.getInstance().getDialogKoppelNummerFieldName());
            // The virtual flag is optional. Its database field name is read from the Dialog
            // definition, and the field is added to the response only when that name is found. A
            // failure while adding it is only logged, and the scan continues.
            String isVirtualFieldName= XML.getValueFromDocument(
                    AnlBuProxy.getInstance().getApplID(), "Dialog",
                    "//feld[@name=\'"+AnlBuProxy.getInstance().getIsVirtualFieldName()+"\']","./dbfieldname");
            if (isVirtualFieldName != null) {
                try {
                    XML.addToQryResp(resp, AnlBuProxy.getInstance().getApplID(),
                            "Dialog", AnlBuProxy.getInstance().getIsVirtualFieldName());
                } catch (Exception e) {
                    B2Protocol.protocol(0,e.toString());
                }
            }
            // An empty token starts the paged query at the beginning. Later pages reuse the token
            // that came back with the previous response.
            req.token.fromExternalString("");
            int rc = AnlBuProxy.getInstance().anfragen3("ANLQRY" , "IQRY", req, resp);
            // The scan stops on a non-zero return code or on an empty page.
            while (rc== 0 && resp.count.getContent() != 0) {
                anlagenCount += resp.count.getContent();
                progressMonitor.setNote(anlagenCount+" Anlagen gelesen...");
                for (int i=0;i<resp.count.getContent() && !progressMonitor.isCanceled();i++) {
                    B3DataGroupItem anl = resp.getZeile(i);
                    B2DataElementBooleanItem virtualItem = null;
                    if (isVirtualFieldName != null)
                        virtualItem = (B2DataElementBooleanItem)anl.getItemByFieldName(isVirtualFieldName);
                    // A non-empty virtual flag marks the asset as virtual. Such an asset is logged
                    // and gets no map entry.
                    if (virtualItem != null
                            && !virtualItem.isContentEmpty()) {
                        protocol("INF",
                                KaiClient.getInstance().getCtrlAnl().getPrintKey(dc.user.getManHH(), CtrlAnl.grp2Key(anl)),
                                "Virtuelles Anlagegut ignoriert.");
                        continue;
                    }
                    String koppelnummer = anl.getItemByFieldName(koppelNummerFieldName).toString().trim();
                    if (koppelnummer.length() == 0) {
                        continue;
                    }
                    String anlagennummer = CtrlAnl.grp2Key(anl);
                    // put returns the asset previously stored under this coupling number. For
                    // example, coupling 4711 on asset A and then on asset B leaves B in the map
                    // and logs one warning.
                    Object o = anlagen.put(koppelnummer, anlagennummer);
                    if (o != null && !o.equals(anlagennummer)) {
                        protocol("***",
                                KaiClient.getInstance().getCtrlAnl().getPrintKey(dc.user.getManHH(), anlagennummer),
                                "Koppelnummern "+koppelnummer+" doppelt vergeben.");
                    }
                }
                if (progressMonitor.isCanceled()) {
                    break;
                }
                // A page with fewer rows than the response can hold is the last one, so no further
                // request is sent.
                if (resp.count.getContent() < resp.zeile.length) {
                    break;
                }
                req.token.copyFrom(resp.token);
                rc = AnlBuProxy.getInstance().anfragen3("ANLQRY" , "IQRY", req, resp);
            }
        }
        if (progressMonitor.isCanceled()) {
            protocol("INF",
                "",
                "Vorgang durch Benutzer abgebrochen.");
            return false;
        }
        // An empty map means no inventory row could ever be matched, so processing stops here.
        if (anlagen.size() == 0) {
            protocol("***", "", "Keine Anlage mit Koppelnummer gefunden.");
            return false;
        }
        B3MessagePutRequest putInvreq;
        B3MessagePutResponse putInvresp;
        B3MessageQryResponse resp = (B3MessageQryResponse)record;
        for (int i=0;i<resp.count.getContent() && !progressMonitor.isCanceled();i++) {
            // count is incremented before use, so it is 1 after the first row and the map is not
            // rebuilt on later calls.
            progressMonitor.setProgress(++count);
            DtaInv inv = (DtaInv)resp.getZeile(i);
            // The inventory row's asset key currently holds the coupling number, and that value is
            // the lookup key.
            String koppelnummer = inv.data.anlkey.toString().trim();
            String anlagennummer = anlagen.get(koppelnummer);
            if (anlagennummer == null) {
                protocol("***", inv.pKey.nummer.toString(),
                        "Koppelnummer "+koppelnummer+" nicht gefunden.");
                continue;
            }
            // The test filter only logs what would be written. Any other filter sends a real
            // update.
            if (!(filter instanceof AnlBuReimportTest)) {
                putInvreq = MessageFactory.newPutReq(MessageFactory.putInvReq);
                putInvresp = MessageFactory.newPutResp(MessageFactory.putInvResp);
                putInvreq.getPKeyZeile(0).copyFrom(inv.pKey);
                // Copies the whole row, then overwrites the application ID, puts the asset number
                // into the asset key, clears the coupling flag and empties the batch number. The
                // cleared flag keeps the row out of getImportRecordCount, which requires
                // iskoppelnummer='X'.
                putInvreq.getDataZeile(0).copyFrom(inv.data);
                ((DtaInvData)putInvreq.getDataZeile(0)).applid.setContent(AnlBuProxy.getInstance().getApplID());
                ((DtaInvData)putInvreq.getDataZeile(0)).anlkey.setContent(anlagennummer);
                ((DtaInvData)putInvreq.getDataZeile(0)).iskoppelnummer.setFalse();
                ((DtaInvData)putInvreq.getDataZeile(0)).batchnum.setContent("");
                if (dc.con.anfragen3("INVPUT" , "IUPD",putInvreq, putInvresp)==0) {
                    protocol("REI",
                            inv.pKey.nummer.toString(),
                            "Anlagennummer reimportiert: "
                                    +KaiClient.getInstance().getCtrlAnl().getPrintKey(dc.user.getManHH(), anlagennummer));
                }
                else {
                    protocol("***",
                            inv.pKey.nummer.toString(),
                            dc.con.getMessage());
                }
            }
            else {
                protocol("REI",
                        inv.pKey.nummer.toString(),
                        "Anlagennummer reimportiert (Test): " + KaiClient.getInstance().getCtrlAnl().getPrintKey(dc.user.getManHH(), anlagennummer));
            }
        }
        if (progressMonitor.isCanceled()) {
            protocol("INF",
                    "",
                    "Vorgang durch Benutzer abgebrochen.");
            return false;
        }
        // Returns true only when the page was completely filled, the same condition the paging
        // loops in this document use to request another page.
        return ((B3MessageQryResponse)record).count.getContent() == ((B3MessageQryResponse)record).zeile.length;
    }

    public boolean processExportRecord() throws Exception {
        return false;
    }

    protected boolean processUndoRecord(Object record) {
        return false;
    }

    /**
     * Counts this client's inventory rows that still carry a coupling number. The query requires
     * noaanlbu to be blank, the application ID to match after padding to four characters, a
     * non-blank asset key and the flag 'X', and excludes numbers inside the template range. It
     * returns 0 if the query fails.
     */
    protected int getImportRecordCount() throws Exception {
        DialogController dc = DialogController.getInstance();
        String[] templateRange = Methods.getTemplateRange();
        B3MessageQryRequest req = MessageFactory.newQryReq(MessageFactory.qryInvReq);
        B3MessageQryResponse resp = MessageFactory.newQryResp(MessageFactory.qryCountResp);
        ((DtaInvSKey01)req.sKey).manHH.copyFrom(dc.user.getManHH());
        ((DtaInvSKey01)req.sKey).whereKlausel.setContent(
            " and i.noaanlbu=' ' and i.aapplid='"
            + B2Convert.fill(AnlBuProxy.getInstance().getApplID(),4)
            + "' and i.anlkey<>' ' and not i.anlkey is null and i.iskoppelnummer='X' and not (i.nummer>='"
            +templateRange[0]+"' and i.nummer<='"+templateRange[1]+"') ");
        if (dc.con.anfragen3("INVQRY", "CNT", req, resp) == 0) {
            return ((DtaCountData)resp.getZeile(0)).count.getContent();
        }
        return 0;
    }

    protected int getExportRecordCount() {
        return 0;
    }

    public String getType() {
        return "Reimport Anlagenbuch";
    }
}
