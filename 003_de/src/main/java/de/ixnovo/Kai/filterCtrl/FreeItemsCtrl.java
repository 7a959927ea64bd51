/*
 * Imports and exports free items through a filter in two import passes. The validation pass
 * converts each record and merges it into a key map that is loaded once from the free-item cache.
 * It marks items whose formulas must be recomputed, queues a clone of each item, and then
 * recomputes formulas for the household, for each main type and for each sub type. The import pass
 * takes the queued clones in the same order and sends each one to the server with FIDPUT. It
 * records the keys of inserted items so that the undo pass can delete them. Export writes the
 * cached items of the user's own household.
 */
package de.ixnovo.Kai.filterCtrl;

import de.ixnovo.DataItems.B3AbstractDataGroupItem;
import de.ixnovo.Kai.MessageFactory;
import de.ixnovo.Kai.Methods;
import de.ixnovo.Kai.cache.FreeItemCache;
import de.ixnovo.Kai.cache.HTypenCache;
import de.ixnovo.Kai.cache.KeyConverter;
import de.ixnovo.Kai.cache.RubrikCache;
import de.ixnovo.Kai.cache.UTypenCache;
import de.ixnovo.Kai.cache.cacheFilter.CacheFilterModes;
import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.client.KaiClient;
import de.ixnovo.Kai.data.DtaCountData;
import de.ixnovo.Kai.data.DtaFreeItem;
import de.ixnovo.Kai.data.DtaFreeItemPKey;
import de.ixnovo.Kai.data.DtaHType;
import de.ixnovo.Kai.data.DtaRubrik;
import de.ixnovo.Kai.data.DtaRubrikPKey;
import de.ixnovo.Kai.data.DtaUType;
import de.ixnovo.Kai.data.DtaUTypePKey;
import de.ixnovo.Kai.filter.IExportFilter;
import de.ixnovo.Kai.filter.IImportFilter;
import de.ixnovo.Kai.freeItems.FormelFunctions;
import de.ixnovo.Kai.freeItems.FormelParser;
import de.ixnovo.Kai.freeItems.FreeItem;
import de.ixnovo.Kai.freeItems.FreeItemException;
import de.ixnovo.Kai.pojo.Buchungskreis;
import de.ixnovo.halloServer.messages.B3MessagePutRequest;
import de.ixnovo.halloServer.messages.B3MessageQryRequest;
import de.ixnovo.halloServer.messages.B3MessageQryResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The validation pass must run before the import pass, because only validation creates fiMap and
 * records, and withValidation always returns true.
 */
public class FreeItemsCtrl extends FilterCtrl<Object> {
    /**
     * Keyed by getKey (household + main type + sub type + name, untrimmed). It holds the cached
     * items, overwritten or extended by each validated import item, and it is the source map for
     * the formula check.
     */
    private Map<String,DtaFreeItem> fiMap;
    /**
     * Clones of the validated items in record order. processImportRecord consumes this list from
     * the front, one entry per record whose converted shape is valid.
     */
    private List<DtaFreeItem> records;

    public FreeItemsCtrl() {
        super();
    }

    /**
     * Import pass: sends the item queued during validation, not data[0], so the reader must return
     * the records in the same order and with the same valid shape as in validation. Any record
     * that is not null returns true, even if its converted shape is skipped.
     */
    @Override
    protected boolean processImportRecord(Object rec) throws Exception {
        if (rec!=null) {
            DialogController dc = DialogController.getInstance();
            Object[] data = ((IImportFilter)filter).processImportRecord(rec);
            if (data.length==2 && data[0] instanceof DtaFreeItem && data[1] instanceof String) {
                // The list is used as a FIFO; an empty list here throws IndexOutOfBoundsException,
                // which is not wrapped in ImportException.
                DtaFreeItem dta = records.get(0);
                records.remove(0);
                // Operation anpassen
                if (!fiMap.containsKey(dta.pKey.typeKey.hauptTypeKey.manHH.haushalt.toString()+dta.pKey.typeKey.hauptTypeKey.haupttyp.toString()+dta.pKey.typeKey.untertyp.toString()+dta.pKey.name.toString())) {
                    // data[1] is the filter's opcode again, not the one changed during validation,
                    // so only a key that is missing from fiMap turns it into an update.
                    data[1]="IUPD";
                }
                // In import mode bit 2 (value 2), the first IWRT for a key removes that key. A
                // later record with the same key then fails the check above and is sent as IUPD
                // instead of a second insert.
                if ((((IImportFilter)filter).getImportMode()&2)==2 && data[1].toString().equals("IWRT")) {
                    fiMap.remove(dta.pKey.typeKey.hauptTypeKey.manHH.haushalt.toString()+dta.pKey.typeKey.hauptTypeKey.haupttyp.toString()+dta.pKey.typeKey.untertyp.toString()+dta.pKey.name.toString());
                }

                // Clears the 'U' mark that validation set to trigger formula recomputation, so the
                // mark is not sent to the server.
                dta.pKey.name.setPAttribut(' ');
                try {
                    B3MessagePutRequest req = MessageFactory.newPutReq(MessageFactory.putFreeItemReq);
                    req.getPKeyZeile(0).copyFrom(dta.pKey);
                    req.getDataZeile(0).copyFrom(dta.data);
                    // A non-zero return code is an error: 97 is reported as an already existing
                    // record, and any other code as the connection's message. Both reach the catch
                    // below.
                    int returnCode = dc.con.anfragen3("FIDPUT", data[1].toString(), req, null);
                    if (returnCode != 0) {
                        if (returnCode==97) {
                            throw new Exception("Datensatz bereits vorhanden.");
                        }
                        else {
                            throw new Exception(dc.con.getMessage());
                        }
                    }
                    // Only inserts are undoable by deletion; updated records are not added to
                    // undoList.
                    if (data[1].toString().equals("IWRT")) {
                        // Datensatz hinzugefügt - also brauchen wir ihn fürs Zurücksetzen
                        undoList.add(dta.pKey);
                    }
                    protocol(data[1].equals("IWRT") ? "INS" : "UPD", getLabel(dta.pKey), dta.data.bezeichnung.toString());
                } catch (Exception ex) {
                    // Every failure, including the ones thrown above, becomes an ImportException
                    // labelled like "HT-UT-name".
                    throw new ImportException(getLabel(dta.pKey), ex.getMessage());
                }
            }
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Validation pass: the first valid record lazily builds fiMap from the cache (cloned, so later
     * put calls do not touch cached objects) and creates records. After that, each record is
     * checked, merged and queued.
     */
    @Override
    protected boolean processImportValidationRecord(Object rec) throws Exception {
        if (rec!=null) {
            DialogController dc = DialogController.getInstance();
            Object[] data = ((IImportFilter)filter).processImportRecord(rec);
            if (data.length==2 && data[0] instanceof DtaFreeItem && data[1] instanceof String) {
                DtaFreeItem dta = (DtaFreeItem)data[0];
                if (fiMap==null) {
                    records = new ArrayList<>();
                    fiMap = new TreeMap<>();
                    List<CacheFilterModes> cacheFilterModesList = new ArrayList<>();
                    cacheFilterModesList.add(CacheFilterModes.EXTENDEDVIEW);
                    // Loads for the user's mandant with household "0000", blank main and sub type,
                    // and extended view.
                    Map<String,DtaFreeItem> m = dc.cacheManager.get(FreeItemCache.class).getAll(KeyConverter.getUTypeKey(KeyConverter.getMandantKey(dc.user.getMandantString(), "0000"), "   ", "   "),cacheFilterModesList);
                    for (Map.Entry<String, DtaFreeItem> entry: m.entrySet()) {
                        fiMap.put(getKey(entry.getValue()), (DtaFreeItem)entry.getValue().clone());
                    }
                }
                // checkFid receives the opcode as the filter produced it, before it is rewritten
                // to IUPD below.
                String orginalOpCod = data[1].toString();
                // Operation anpassen
                if (fiMap.containsKey(getKey(dta))) {
                    data[1]="IUPD";
                }
                try {
                    // checkFid sees fiMap with every record validated so far, including the
                    // earlier records of this same file.
                    KaiClient.getInstance().getCtrlFid().checkFid(dta, orginalOpCod, fiMap, true);
                    DtaFreeItem oldFreeItem = fiMap.get(dta.pKey.typeKey.hauptTypeKey.manHH.haushalt.toString()+dta.pKey.typeKey.hauptTypeKey.haupttyp.toString()+dta.pKey.typeKey.untertyp.toString()+dta.pKey.name.toString());

                    // Marks 'U' when an existing item is incompatible or its formula text changed,
                    // or when a new item has a formula that is not blank. For example, a new item
                    // with formula " " stays unmarked, while an existing item whose formula
                    // changes from "A+B" to "A+C" is marked.
                    if (oldFreeItem!=null && (!Methods.checkFIDIsCompatible(oldFreeItem.data, null, dta.data, null) || !dta.data.formel.getContent().equals(oldFreeItem.data.formel.getContent())) || (oldFreeItem==null && dta.data.formel.getContent().trim().length()>0)) {
                        dta.pKey.name.setPAttribut('U');
                    }

                    // The later record wins: a second record with the same key replaces the first
                    // in fiMap, but both stay queued in records.
                    fiMap.put(dta.pKey.typeKey.hauptTypeKey.manHH.haushalt.toString()+dta.pKey.typeKey.hauptTypeKey.haupttyp.toString()+dta.pKey.typeKey.untertyp.toString()+dta.pKey.name.toString(), dta);
                    // Queues a clone, so the import pass sends the state as validated, including
                    // the 'U' mark that processImportRecord clears.
                    records.add((DtaFreeItem)dta.clone());
                    protocol("CHK", getLabel(dta.pKey), dta.data.bezeichnung.toString());
                } catch (Exception ex) {
                    // Import and abort exceptions pass through unchanged; any other exception is
                    // wrapped with the item label.
                    if (!(ex instanceof ImportException || ex instanceof ImportAbortException)) {
                        throw new ImportException(getLabel(dta.pKey), ex.getMessage());
                    }
                    else {
                        throw ex;
                    }
                }
            }
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Runs checkFreeItems for the user's booking circle at three levels: blank types, each main
     * type, and each sub type of that main type. fiMap is the override source every time.
     */
    @Override
    protected boolean afterImportValidation() throws Exception {
        DialogController dc = DialogController.getInstance();
        try {
            // Haupt- und Untertyp sind im PKey enthalten und werden vom Filter so importiert. Bei der Prüfung/
            // Neuberechnung müssen sie daher direkt mit übergeben werden
            checkFreeItems(dc.user.getBucKreisString(), "   ", "   ", fiMap);
            // Alle Haupttypen einmal durchlaufen
            Map<String, DtaHType> htmap = dc.cacheManager.get(HTypenCache.class).getAll(dc.user.getManHH(),CacheFilterModes.EXTENDEDVIEW);
            for (DtaHType hauptTyp: htmap.values()){
                checkFreeItems(dc.user.getBucKreisString(), hauptTyp.pKey.haupttyp.getContent(), "   ", fiMap);
                // Jetzt alle Untertypen einmal durchlaufen und kontrollieren
                Map<String, DtaUType> utmap = dc.cacheManager.get(UTypenCache.class).getAll(KeyConverter.getHTypeKey(dc.user.getManHH(), hauptTyp.pKey.haupttyp.toString()),hauptTyp.pKey.manHH.haushalt.toString(),CacheFilterModes.EXTENDEDVIEW);
                for (DtaUType unterTyp: utmap.values()) {
                    checkFreeItems(dc.user.getBucKreisString(), hauptTyp.pKey.haupttyp.getContent(), unterTyp.pKey.untertyp.getContent(), fiMap);
                }
            }
            return true;
        }
        catch (FreeItemException fie) {
            // Only FreeItemException is converted here; the RuntimeException for an unknown rubrik
            // in checkFreeItems passes through unchanged.
            throw new ImportException(fie.getFreeItem().getName(),fie.getMessage());
        }
    }

    private String getKey(DtaFreeItem dta) {
        return dta.pKey.typeKey.hauptTypeKey.manHH.haushalt.toString()+dta.pKey.typeKey.hauptTypeKey.haupttyp.toString()+dta.pKey.typeKey.untertyp.toString()+dta.pKey.name.toString();
    }

    /**
     * Builds a name-to-FreeItem map for one household and type level. Cached items are replaced by
     * their import version where one exists, and import items not yet in the map are added.
     * Formulas are computed only if at least one included item carries the 'U' mark.
     */
    private void checkFreeItems(String haushalt, String hauptTyp, String unterTyp, Map<String,DtaFreeItem> sourceValuesMap) throws FreeItemException {
        DialogController dc = DialogController.getInstance();
        // Flag, das die Neuberechnungen triggert.
        boolean compute = false;
        // Local map keyed by FreeItem.getName(); it shadows the fiMap field inside this method.
        HashMap<String,FreeItem> fiMap = new HashMap<String,FreeItem>();
        Buchungskreis buckr = dc.user.getBuckrParams();
        // Erstmal alle Freifelder reinwerfen. Überschrieben werden daraus nur diejenigen, welche von der
        // Filterdatei explizit betroffen sind.
        List<CacheFilterModes> cacheFilterModesList = new ArrayList<>();
        cacheFilterModesList.add(CacheFilterModes.EXTENDEDVIEW);
        for (DtaFreeItem actFreeItem: dc.cacheManager.get(FreeItemCache.class).getAll(KeyConverter.getUTypeKey(KeyConverter.getMandantKey(dc.user.getMandantString(), haushalt), hauptTyp, unterTyp),cacheFilterModesList).values()) {
            // The cache item is looked up under its full getKey, so an import item overrides it
            // only on an exact household, type and name match.
            DtaFreeItem newFreeItem = sourceValuesMap.get(getKey(actFreeItem));
            if (newFreeItem!=null) {
                FreeItem freeItem = new FreeItem(newFreeItem);
                fiMap.put(freeItem.getName(), freeItem);
                if (newFreeItem.pKey.name.getPAttribut()=='U') {
                    // Muss berechnet werden - sozusagen ROT gekennzeichnet :-)
                    compute=true;
                }
            }
            else {
                FreeItem freeItem = new FreeItem(actFreeItem);
                fiMap.put(freeItem.getName(), freeItem);
            }
        }
        // Jetzt die noch fehlenden Freifelder aus der Importdatei ergänzen
        for (DtaFreeItem newFreeItem: sourceValuesMap.values()){
            // Import items are filtered here only by household ("0000" or the given one), not by
            // main or sub type. They are matched by trimmed name.
            String actHaushalt=newFreeItem.pKey.typeKey.hauptTypeKey.manHH.haushalt.getContent();
            if (fiMap.get(newFreeItem.pKey.name.toString().trim())==null && (actHaushalt.equals("0000") || actHaushalt.equals(haushalt))) {
                FreeItem freeItem = new FreeItem(newFreeItem);
                fiMap.put(freeItem.getName(), freeItem);
                if (newFreeItem.pKey.name.getPAttribut()=='U') {
                    // Muss berechnet werden - sozusagen ROT gekennzeichnet :-)
                    compute=true;
                }
            }
        }

        if (compute) {
            // Hier sind alle Freifelder in einer Liste, also jetzt eine Formelberechnung. Erstmal Hashmap je Bewegungsrubrik erzeugen, sowie Hashmap mit allen übrigen Freifeldern.
            Map<String,Map<String,FreeItem>> rubrikFreeItems = new HashMap<>();
            // Items whose rubrik is not a movement rubrik (bewegung false) are global and take
            // part in every computation.
            Map<String,FreeItem> globaleFreeItems = new HashMap<>();
            for (Map.Entry<String,FreeItem> entry: fiMap.entrySet()) {
                DtaRubrikPKey dtaRubrikPKey = new DtaRubrikPKey();
                dtaRubrikPKey.rubrik.fromExternalString(entry.getValue().getRubrik());
                dtaRubrikPKey.manHH.haushalt.fromExternalString(entry.getValue().getBucKr());
                dtaRubrikPKey.manHH.mandant.fromExternalString(buckr.getMandant());
                DtaRubrik dtaRubrik = dc.cacheManager.get(RubrikCache.class).get(dtaRubrikPKey);

                // Each item's rubrik is looked up under the user's mandant and the item's booking
                // circle. An unknown rubrik aborts the whole check.
                if (dtaRubrik == null) {
                    throw new RuntimeException("Rubrik \""+entry.getValue().getRubrik()+"\" unbekannt.");
                }
                else if (dtaRubrik.data.bewegung.isTrue()) {
                    if (!rubrikFreeItems.containsKey(entry.getValue().getRubrik())) {
                        rubrikFreeItems.put(entry.getValue().getRubrik(), new HashMap<String, FreeItem>());
                    }
                    rubrikFreeItems.get(entry.getValue().getRubrik()).put(entry.getKey(),entry.getValue());
                }
                else {
                    globaleFreeItems.put(entry.getKey(),entry.getValue());
                }
            }

            FormelFunctions formelFunctions = new FormelFunctions(KaiClient.getInstance().getServiceProvider(), dc.user.getUser(),dc.user.getBuckr());
            FormelParser fp = new FormelParser();
            // First computes the global items on their own.
            fp.init(globaleFreeItems, formelFunctions);
            fp.computeAllFormeln(true);

            // Then computes each movement rubrik together with all global items, so formulas in
            // one movement rubrik never see the items of another. The same parser is
            // re-initialised for each group.
            for (Map.Entry<String,Map<String,FreeItem>> mapEntry: rubrikFreeItems.entrySet()) {
                Map<String,FreeItem> computeFreeItems = new HashMap<>();
                computeFreeItems.putAll(globaleFreeItems);
                computeFreeItems.putAll(mapEntry.getValue());
                fp.init(computeFreeItems, formelFunctions);
                fp.computeAllFormeln(true);
            }
        }
    }

    /**
     * Exportiert alle Freifelder des eigenen Haushalts.
     *
     * @return false
     * @throws Exception wird in abstract entgegengenommen
     */
    @Override
    public boolean processExportRecord() throws Exception {
        // A cancel returns false at once; a full run also returns false, so the return value does
        // not tell the two apart.
        DialogController dc = DialogController.getInstance();
        List<CacheFilterModes> cacheFilterModesList = new ArrayList<>();
        cacheFilterModesList.add(CacheFilterModes.EXTENDEDVIEW);
        // The cache may return items of other households, which the loop below skips by comparing
        // manHH.
        Map<String,DtaFreeItem> map = dc.cacheManager.get(FreeItemCache.class).getAll(KeyConverter.getUTypeKey(dc.user.getManHH(), "   ", "   "), cacheFilterModesList);
        Iterator<String> it = map.keySet().iterator();
        while (it.hasNext()) {
            if (progressMonitor.isCanceled()) {
                return false;
            }
            DtaFreeItem dfi = map.get(it.next());
            if (!dfi.pKey.typeKey.hauptTypeKey.manHH.isContentEqual(dc.user.getManHH())) {
                // Freifelder anderer Haushalte nicht exportieren
                continue;
            }
            // The filter gets a fresh copy in a one-element array, not the cached instance.
            Object[] dtaFreeItem = new Object[1];
            dtaFreeItem[0] = new DtaFreeItem();
            ((B3AbstractDataGroupItem)dtaFreeItem[0]).copyFrom(dfi);
            writer.write(filter.getExportName(),((IExportFilter)filter).processExportRecord(dtaFreeItem));
            protocol("EXP", getLabel(dfi.pKey), dfi.data.bezeichnung.toString());
        }
        return false;
    }

    /**
     * Deletes one inserted item, recorded in undoList by processImportRecord; objects of any other
     * type are ignored and return false.
     */
    @Override
    protected boolean processUndoRecord(Object o) throws Exception {
        if (o instanceof DtaFreeItemPKey) {
            DtaFreeItemPKey dta = (DtaFreeItemPKey)o;
            B3MessagePutRequest req = MessageFactory.newPutReq(MessageFactory.putFreeItemReq);
            ((DtaFreeItemPKey)req.getPKeyZeile(0)).copyFrom(dta);
            // A rejected delete is reported for this record; DEL is logged only once it succeeded.
            undoDelete("FIDPUT", req, getLabel(dta));
            // Reached only if undoDelete did not throw.
            protocol("DEL", getLabel(dta), "");
            return true;
        }
        else {
            return false;
        }
    }

    @Override
    protected int getImportRecordCount() throws Exception {
        return reader.getRecordCount();
    }

    /**
     * Counts on the server for the user's manHH with FIDQRY/CNT; the count covers the server
     * query, not the household filter that processExportRecord applies.
     */
    @Override
    protected int getExportRecordCount() throws Exception {
        DialogController dc = DialogController.getInstance();
        B3MessageQryRequest req = MessageFactory.newQryReq(MessageFactory.qryFreeItemReq);
        B3MessageQryResponse resp = MessageFactory.newQryResp(MessageFactory.qryCountResp);
        ((DtaUTypePKey)req.sKey).hauptTypeKey.manHH.copyFrom(dc.user.getManHH());
        if (dc.con.anfragen3("FIDQRY", "CNT", req, resp)==0) {
            // The count is read from the first response row.
            return ((DtaCountData)resp.getZeile(0)).count.getContent();
        }
        else {
            // Da ging was schief
            throw new RuntimeException(dc.con.getMessage());
        }
    }

    @Override
    public String getType() {
        return "Freifelder";
    }

    /**
     * Builds "haupttyp-untertyp-name" with each part trimmed; the sub type is shown only when a
     * main type is present. For example, haupttyp "AB ", untertyp empty and name "X1  " give
     * "AB-X1".
     */
    private String getLabel(DtaFreeItemPKey pKey) {
        StringBuffer sb = new StringBuffer();
        if (!pKey.typeKey.hauptTypeKey.haupttyp.isContentEmpty()) {
            sb.append(pKey.typeKey.hauptTypeKey.haupttyp.toString().trim()).append("-");
            if (!pKey.typeKey.untertyp.isContentEmpty()) {
                sb.append(pKey.typeKey.untertyp.toString().trim()).append("-");
            }
        }
        sb.append(pKey.name.toString().trim());
        return sb.toString();
    }

    @Override
    protected boolean withValidation() {
        return true;
    }

    /**
     * The import aborts before any record is read if the sheet lacks any of the columns name,
     * bezeichnung, datatyp or rubrik; the first missing one is reported.
     */
    @Override
    public void checkColumns(String sheetName) throws ImportAbortException {
        List<String> columnNames = reader.getColumnNames(sheetName);
        if (!columnNames.contains("name")) {
            throw new ImportAbortException(null, "Spalte name fehlt in der Import-Datei.");
        }
        if (!columnNames.contains("bezeichnung")) {
            throw new ImportAbortException(null, "Spalte bezeichnung fehlt in der Import-Datei.");
        }
        if (!columnNames.contains("datatyp")) {
            throw new ImportAbortException(null, "Spalte datatyp fehlt in der Import-Datei.");
        }
        if (!columnNames.contains("rubrik")) {
            throw new ImportAbortException(null, "Spalte rubrik fehlt in der Import-Datei.");
        }
    }
}
