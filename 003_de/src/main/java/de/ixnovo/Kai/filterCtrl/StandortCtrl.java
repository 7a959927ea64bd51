/*
 * Imports and exports the Standort hierarchy of DtaGebaeude, DtaEtage and DtaRaum records, and
 * removes inserted records again on undo. On import, each row arrives as a Map; the import filter
 * turns it into an array whose element 1 is an operation code, and every Dta element in that array
 * is passed to CtrlStandort.update and logged. Keys of inserted records are pushed onto the front
 * of undoList, and processUndoRecord sends a delete put for each key type. Export walks the server
 * in three nested paged queries: GEBQRY for buildings, ETAQRY for each building, and RAUQRY for
 * each floor. It writes every returned record through the export filter.
 */
package de.ixnovo.Kai.filterCtrl;

import de.ixnovo.Kai.MessageFactory;
import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.client.standort.CtrlStandort;
import de.ixnovo.Kai.data.DtaCountData;
import de.ixnovo.Kai.data.DtaEtage;
import de.ixnovo.Kai.data.DtaEtagePKey;
import de.ixnovo.Kai.data.DtaGebaeude;
import de.ixnovo.Kai.data.DtaGebaeudePKey;
import de.ixnovo.Kai.data.DtaMandantPKey;
import de.ixnovo.Kai.data.DtaRaum;
import de.ixnovo.Kai.data.DtaRaumPKey;
import de.ixnovo.Kai.filter.IExportFilter;
import de.ixnovo.Kai.filter.IImportFilter;
import de.ixnovo.halloServer.messages.B3MessagePutRequest;
import de.ixnovo.halloServer.messages.B3MessageQryRequest;
import de.ixnovo.halloServer.messages.B3MessageQryResponse;

import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;

/**
 * Implementierung für den Filter "Standort".
 *
 *
 */
public class StandortCtrl extends FilterCtrl<Object> {

    /**
     * Set after the first non-null record and never reset here, so the extra-column warning is
     * shown at most once for each instance.
     */
    protected boolean bChecked = false;

    public StandortCtrl() {
    }

    @Override
    protected boolean processImportRecord(Object record) throws Exception {
        // A null record does nothing and returns false. A non-null record returns true unless an
        // exception escapes.
        if (null != record) {
            @SuppressWarnings("unchecked")
            Map<?, ?> map = (Map<?, ?>) record;

            if (!bChecked) {
                // The check counts map entries, i.e. columns. With five columns the dialog
                // appears. Any answer other than Yes, including closing the dialog, aborts the
                // whole import.
                if (map.size() > 4) {
                    if (JOptionPane.showConfirmDialog(getDesktopPane(), "Die Datei enthält mehr Spalten als benötigt.\n\nMöchten Sie die Datei wirklich importieren?", "Richtige Datei?", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) != JOptionPane.YES_OPTION) {
                        throw new ImportAbortException();
                    }
                }
            }
            // This is set even when the file has four columns or fewer, so later records skip the
            // check entirely.
            bChecked = true;

            // Element 1 of the returned array is the operation code. The loop below tests every
            // element by type, so the code element and any non-Dta elements are skipped. Several
            // Dta elements in one array are each updated in array order.
            Object[] data = ((IImportFilter)filter).processImportRecord(record);

            // Any code other than IWRT, IUPD or ADEL is logged as "???". It is still passed
            // unchanged to CtrlStandort.update.
            String protMod = "???";
            if (data[1].equals("IWRT")) protMod = "INS";
            else if (data[1].equals("IUPD")) protMod = "UPD";
            else if (data[1].equals("ADEL")) protMod = "DEL";

            for (int i=0; i<data.length; i++) {
                if (data[i] instanceof DtaGebaeude) {
                    DtaGebaeude dta = (DtaGebaeude) data[i];
                    try {
                        CtrlStandort.update(dta, data[1].toString());
                        // Only keys of inserted (IWRT) records become undoable. Adding at index 0
                        // keeps the newest insert first in undoList.
                        if (data[1].equals("IWRT")) undoList.add(0, dta.pKey);
                        protocol(protMod, dta.pKey.gebaeude.toString().trim(), dta.data.bezeichnung.toString());
                    } catch (Exception e) {
                        // A failure in update or protocol stops the remaining elements of this
                        // array. The error is reported under the trimmed building key.
                        throw new ImportException(dta.pKey.gebaeude.toString().trim(), e.getMessage());
                    }
                } else if (data[i] instanceof DtaEtage) {
                    DtaEtage dta = (DtaEtage) data[i];
                    try {
                        CtrlStandort.update(dta, data[1].toString());
                        if (data[1].equals("IWRT")) undoList.add(0, dta.pKey);
                        // The key text joins the trimmed parts with "-". For example, building "A
                        // " and etage "2" give "A-2".
                        protocol(protMod, dta.pKey.gebaeudeKey.gebaeude.toString().trim() + "-" + dta.pKey.etage.toString().trim(), dta.data.bezeichnung.toString());
                    } catch (Exception e) {
                        throw new ImportException(dta.pKey.gebaeudeKey.gebaeude.toString().trim() + "-" + dta.pKey.etage.toString().trim(), e.getMessage());
                    }
                } else if (data[i] instanceof DtaRaum) {
                    DtaRaum dta = (DtaRaum) data[i];
                    try {
                        CtrlStandort.update(dta, data[1].toString());
                        if (data[1].equals("IWRT")) undoList.add(0, dta.pKey);
                        // Room keys add a third part, e.g. "A-2-101".
                        protocol(protMod, dta.pKey.etageKey.gebaeudeKey.gebaeude.toString().trim() + "-" + dta.pKey.etageKey.etage.toString().trim() + "-" + dta.pKey.raum.toString().trim(), dta.data.bezeichnung.toString());
                    } catch (Exception e) {
                        throw new ImportException(dta.pKey.etageKey.gebaeudeKey.gebaeude.toString().trim() + "-" + dta.pKey.etageKey.etage.toString().trim() + "-" + dta.pKey.raum.toString().trim(), e.getMessage());
                    }
                }
            }
            return true;
        }

        return false;
    }

    @Override
    public boolean processExportRecord() throws Exception {
        // Each query fills at most zeile.length rows per page. When a page is full, the response
        // token is copied into the request and the same query is sent again. The single returnCode
        // variable is reused by all three query levels.
        DialogController dc = DialogController.getInstance();
        B3MessageQryRequest greq = MessageFactory.newQryReq(MessageFactory.qryGebReq);
        B3MessageQryResponse gresp = MessageFactory.newQryResp(MessageFactory.qryGebResp);
        ((DtaMandantPKey) greq.sKey).copyFrom(dc.user.getManHH());

        int returnCode = dc.con.anfragen3("GEBQRY", "IQRX", greq, gresp);
        // The outer loop ends when the building query fails or returns no rows.
        while (returnCode == 0 && gresp.count.getContent() != 0) {
            for (int i = 0; i < gresp.count.getContent(); i++) {
                // Cancellation is checked only once per building. It returns false at once, so
                // later floors and rooms are not written.
                if (progressMonitor.isCanceled()) {
                    return false;
                }

                DtaGebaeude[] dtaGebaeude = {new DtaGebaeude()};
                dtaGebaeude[0].copyFrom(gresp.getZeile(i));

                // A building outside the user's manHH is not written. Its floors are still
                // queried, using the user's manHH together with that building's key.
                if (dtaGebaeude[0].pKey.manHH.isContentEqual(dc.user.getManHH())) {
                    writer.write(filter.getExportName(), ((IExportFilter)filter).processExportRecord(dtaGebaeude));
                    protocol("EXP", dtaGebaeude[0].pKey.gebaeude.toString().trim(), dtaGebaeude[0].data.bezeichnung.toString());
                }

                B3MessageQryRequest ereq = MessageFactory.newQryReq(MessageFactory.qryEtaReq);
                B3MessageQryResponse eresp = MessageFactory.newQryResp(MessageFactory.qryEtaResp);
                ((DtaGebaeudePKey) ereq.sKey).manHH.copyFrom(dc.user.getManHH());
                ((DtaGebaeudePKey) ereq.sKey).gebaeude.copyFrom(dtaGebaeude[0].pKey.gebaeude);
                returnCode = dc.con.anfragen3("ETAQRY", "IQRX", ereq, eresp);
                while (returnCode == 0 && eresp.count.getContent() != 0) {
                    for (int j = 0; j < eresp.count.getContent(); j++) {
                        DtaEtage[] dtaEtage = {new DtaEtage()};
                        dtaEtage[0].copyFrom(eresp.getZeile(j));

                        if (dtaEtage[0].pKey.gebaeudeKey.manHH.isContentEqual(dc.user.getManHH())) {
                            writer.write(filter.getExportName(), ((IExportFilter)filter).processExportRecord(dtaEtage));
                            protocol("EXP", dtaEtage[0].pKey.gebaeudeKey.gebaeude.toString().trim() + "-" + dtaEtage[0].pKey.etage.toString().trim(), dtaEtage[0].data.bezeichnung.toString());
                        }

                        B3MessageQryRequest rreq = MessageFactory.newQryReq(MessageFactory.qryRauReq);
                        B3MessageQryResponse rresp = MessageFactory.newQryResp(MessageFactory.qryRauResp);
                        ((DtaEtagePKey) rreq.sKey).gebaeudeKey.manHH.copyFrom(dc.user.getManHH());
                        ((DtaEtagePKey) rreq.sKey).gebaeudeKey.gebaeude.copyFrom(dtaEtage[0].pKey.gebaeudeKey.gebaeude);
                        ((DtaEtagePKey) rreq.sKey).etage.copyFrom(dtaEtage[0].pKey.etage);
                        // The room query uses "IQRY", while the other two levels use "IQRX". Rooms
                        // are written without a manHH check.
                        returnCode = dc.con.anfragen3("RAUQRY", "IQRY", rreq, rresp);
                        while (returnCode == 0 && rresp.count.getContent() != 0) {
                            for (int k = 0; k < rresp.count.getContent(); k++) {
                                DtaRaum[] dtaRaum = {new DtaRaum()};
                                dtaRaum[0].copyFrom(rresp.getZeile(k));
                                writer.write(filter.getExportName(), ((IExportFilter)filter).processExportRecord(dtaRaum));
                                protocol("EXP", dtaRaum[0].pKey.etageKey.gebaeudeKey.gebaeude.toString().trim() + "-" + dtaRaum[0].pKey.etageKey.etage.toString().trim() + "-" + dtaRaum[0].pKey.raum.toString().trim(), dtaRaum[0].data.bezeichnung.toString());
                            }

                            // A short page ends paging. For example, with zeile.length 20, a count
                            // of 20 fetches another page and a count of 7 stops.
                            if (rresp.count.getContent() < rresp.zeile.length) break;

                            rreq.token.copyFrom(rresp.token);
                            returnCode = dc.con.anfragen3("RAUQRY", "IQRY", rreq, rresp);
                        }
                    }

                    // The same short-page rule applies to the floor pages of the current building.
                    if (eresp.count.getContent() < eresp.zeile.length) break;

                    ereq.token.copyFrom(eresp.token);
                    returnCode = dc.con.anfragen3("ETAQRY", "IQRX", ereq, eresp);
                }
            }

            // A short building page means every building has been handled, so export ends with
            // false.
            if (gresp.count.getContent() < gresp.zeile.length) return false;

            greq.token.copyFrom(gresp.token);
            returnCode = dc.con.anfragen3("GEBQRY", "IQRX", greq, gresp);
        }

        // Reached only after a GEBQRY call fails or reports zero rows.
        return returnCode == 0 && gresp.count.getContent() != 0;
    }

    @Override
    protected boolean processUndoRecord(Object o) throws Exception {
        // Each key type gets a put request with the key in row 0, sent through undoDelete with a
        // trimmed label. Objects of any other type return false.
        if (o instanceof DtaGebaeudePKey) {
            DtaGebaeudePKey gebaeudePKey = (DtaGebaeudePKey)o;
            B3MessagePutRequest req = MessageFactory.newPutReq(MessageFactory.putGebReq);
            ((DtaGebaeudePKey) req.getPKeyZeile(0)).copyFrom(gebaeudePKey);
            // The protocol line is written only once the server has accepted the delete.
            undoDelete("GEBPUT", req, gebaeudePKey.gebaeude.toString().trim());
            protocol("DEL", gebaeudePKey.gebaeude.toString(), "");
            return true;
        }
        if (o instanceof DtaEtagePKey) {
            DtaEtagePKey etagePKey = (DtaEtagePKey)o;
            B3MessagePutRequest req = MessageFactory.newPutReq(MessageFactory.putEtaReq);
            ((DtaEtagePKey) req.getPKeyZeile(0)).copyFrom(etagePKey);
            undoDelete("ETAPUT", req, etagePKey.gebaeudeKey.gebaeude.toString().trim() + "-" + etagePKey.etage.toString().trim());
            protocol("DEL", etagePKey.gebaeudeKey.gebaeude.toString().trim() + "-" + etagePKey.etage.toString(), "");
            return true;
        }
        if (o instanceof DtaRaumPKey) {
            DtaRaumPKey raumPKey = (DtaRaumPKey)o;
            B3MessagePutRequest req = MessageFactory.newPutReq(MessageFactory.putRauReq);
            ((DtaRaumPKey) req.getPKeyZeile(0)).copyFrom(raumPKey);
            undoDelete("RAUPUT", req, raumPKey.etageKey.gebaeudeKey.gebaeude.toString().trim() + "-" + raumPKey.etageKey.etage.toString().trim() + "-" + raumPKey.raum.toString().trim());
            protocol("DEL", raumPKey.etageKey.gebaeudeKey.gebaeude.toString().trim() + "-" + raumPKey.etageKey.etage.toString().trim() + "-" + raumPKey.raum.toString(), "");
            return true;
        }

        return false;
    }

    @Override
    protected int getImportRecordCount() throws Exception {
        // The import count comes straight from the reader.
        return reader.getRecordCount();
    }

    @Override
    protected int getExportRecordCount() throws Exception {
        // Sends a CNT request on GEBQRY for the user's manHH and reads the count from row 0 as
        // DtaCountData. The number therefore comes from the building query alone. A nonzero return
        // code throws with the connection's message.
        DialogController dc = DialogController.getInstance();
        B3MessageQryRequest req = MessageFactory.newQryReq(MessageFactory.qryGebReq);
        B3MessageQryResponse resp = MessageFactory.newQryResp(MessageFactory.qryCountResp);
        ((DtaMandantPKey) req.sKey).copyFrom(dc.user.getManHH());

        if (dc.con.anfragen3("GEBQRY", "CNT", req, resp) == 0) {
            return ((DtaCountData) resp.getZeile(0)).count.getContent();
        }

        throw new RuntimeException(dc.con.getMessage());
    }

    @Override
    public String getType() {
        return "Standort";
    }

    /**
     * Prüft die Spaltennamen der Excel-Datei.
     *
     * @param sheetName Das Tabellenblatt
     * @throws ImportAbortException falls etwas nicht paßt
     */
    @Override
    public void checkColumns(String sheetName) throws ImportAbortException {
        // The key column may be named either "Standort1" or "gebaeude".
        List<String> columnNames = reader.getColumnNames(sheetName);

        if (!columnNames.contains("Standort1") && !columnNames.contains("gebaeude"))
            throw new ImportAbortException(null, "Spalte Standort1 fehlt in der Import-Datei.");
        // Weitere Pflichtfelder je nach importMode

        if (((IImportFilter)filter).getImportMode() != IImportFilter.DELETE) {
            // bezeichnung is mandatory for every import mode except DELETE.
            if (!columnNames.contains("bezeichnung"))
                throw new ImportAbortException(null, "Spalte bezeichnung fehlt in der Import-Datei.");
        }
    }

}
