/*
 * Checks one import record against an existing inventory item and returns that item with its
 * dialog-tableau fields filled from the record. processImportRecord cuts each record key at its
 * first colon, reads the item by its inventory number from the server, and requires it to belong
 * to this application with an empty anlkey. It then maps the item onto the tableau fields from
 * getAtfMap and checks every field against its value set and its mode. The field template from
 * getAtfMap is built on the first record and kept in mAtf for every later record of this filter
 * instance.
 */
package de.ixnovo.Kai.filter.standard;

import de.ixnovo.Kai.AnlBuProxy;
import de.ixnovo.Kai.MessageFactory;
import de.ixnovo.Kai.cache.AnlTableauFieldCache;
import de.ixnovo.Kai.cache.KeyConverter;
import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.client.KaiClient;
import de.ixnovo.Kai.client.anl.CtrlAnl;
import de.ixnovo.Kai.data.DtaAnlTab;
import de.ixnovo.Kai.data.DtaAnlTabField;
import de.ixnovo.Kai.data.DtaInv;
import de.ixnovo.Kai.data.DtaInvPKey;
import de.ixnovo.Kai.filter.IImportFilter;
import de.ixnovo.Kai.filterCtrl.ImportAbortException;
import de.ixnovo.Kai.filterCtrl.ImportException;
import de.ixnovo.Kai.freeItems.AnlTabField;
import de.ixnovo.Kai.freeItems.FormelFunctions;
import de.ixnovo.halloServer.messages.B3MessageGetRequest;
import de.ixnovo.halloServer.messages.B3MessageGetResponse;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

public class AnlbuDatei  implements IImportFilter {

    private DialogController dc;
    private Map<String, AnlTabField> mAtf;

    public AnlbuDatei() {
        this.dc = DialogController.getInstance();
    }

    @Override
    public int getImportMode() {
        return INSERT;
    }

    @Override
    public String getImportName() {
        return "Überleitung Anlagenbuch aus Datei";
    }

    @Override
    public String getExportName() {
        return "Überleitung Anlagenbuch aus Datei";
    }

    @Override
    public Map<String, Map<Integer, String>> createRecordDescriptorList(Object... params) {
        return null;
    }

    @Override
    public boolean canVorschaltDialog() {
        return false;
    }

    @Override
    public Object[] processImportRecord(Object record) throws Exception {
        // Keys are cut at the first colon, so "NUMMER:Inventarnummer" becomes "NUMMER"; entries
        // with a null key are dropped, and if two keys cut to the same name the later value wins.
        Map<String, String> m = new LinkedHashMap<>();
        ((Map<String, String>)record).entrySet().forEach((e1) -> {
            if(e1.getKey() != null) {
                int idx = e1.getKey().indexOf(":");
                if(idx != -1)
                    m.put(e1.getKey().substring(0, idx), e1.getValue());
                else
                    m.put(e1.getKey(), e1.getValue());
            }
        });
        DtaInv dtaInv = new DtaInv();
        dtaInv.pKey.manHH.copyFrom(dc.user.getManHH());
        // The record column is found by the database field name of the number key field, so the
        // column header must carry that name before any colon.
        String invNum = m.get(dtaInv.pKey.nummer.getDbFieldName());
        if(invNum == null || invNum.length() == 0)
            throw new ImportException("***", "", "Inventarnummer erforderlich.");
        dtaInv.pKey.nummer.setContent(invNum.trim());

        // Dta lesen
        B3MessageGetRequest req = MessageFactory.newGetReq(MessageFactory.getInvReq);
        B3MessageGetResponse resp = MessageFactory.newGetResp(MessageFactory.getInvResp);
        ((DtaInvPKey)req.pKey).copyFrom(dtaInv.pKey);
        int rc = dc.con.anfragen3("INVGET", "IANZ", req, resp);
        // Return codes 0 and 2 both go on to copy the response; any other code aborts this record
        // with the connection's message.
        if (rc != 0 && rc != 2) {
            throw new Exception(dc.con.getMessage());
        }
        dtaInv.copyFrom(resp.data);
        // Only an item whose application id equals this application's id and whose anlkey is still
        // empty is accepted; any other item gets the status error below.
        if (dtaInv.data.applid.toString().trim().equals(AnlBuProxy.getInstance().getApplID())
            && dtaInv.data.anlkey.isContentEmpty()) {
            // Felder des Dialog-Tableaus mit den Inventardaten belegen und gegen die Importwerte prüfen
            Vector<DtaInv> vInv = new Vector<DtaInv>();
            vInv.add(dtaInv);
            Map<String, AnlTabField> mAtfCalculated = KaiClient.getInstance().getCtrlAnl().mapInvList2Atf(vInv, getAtfMap());

            // The formula functions are built on this inventory item, so value sets worked out
            // below can depend on its data.
            FormelFunctions formelFunctions = new FormelFunctions(KaiClient.getInstance().getServiceProvider(), dc.user.getUser(), dtaInv);
            for (Map.Entry<String, AnlTabField> entry: mAtfCalculated.entrySet()) {
                String modus = entry.getValue().getMode(0);
                String v = m.get(entry.getKey());
                // Only String[] and Map value sets are checked; any other result skips the check.
                // An empty array allows any value, but an empty map rejects every value, because
                // no key can match.
                Object vorrat = entry.getValue().getWerteVorrat(formelFunctions);
                if (vorrat instanceof String[]) {
                    String[] wertevorrat = (String[])vorrat;
                    if (wertevorrat.length > 0) {
                        boolean found = false;
                        if (v != null) {
                            for (String s : wertevorrat) {
                                // Both sides are trimmed, so an import value " X " matches the
                                // entry "X".
                                if (s.trim().equals(v.trim())) {
                                    found = true;
                                    break;
                                }
                            }
                        }
                        // A missing column (v null) also fails here whenever the value set is not
                        // empty.
                        if (!found) {
                            throw new ImportException("***", dtaInv.pKey.nummer.toString(), "Wert \"" + (v == null ? "" : v) + "\" für Feld " + entry.getKey() + " nicht im Wertevorrat vorhanden.");
                        }
                    }
                } else if (vorrat instanceof Map) {
                    boolean found = false;
                    if (v != null) {
                        for (Map.Entry<?, ?> mapEntry : ((Map<?, ?>) vorrat).entrySet()) {
                            if (mapEntry.getKey().toString().trim().equals(v.trim())) {
                                found = true;
                                break;
                            }
                        }
                    }
                    if (!found) {
                        throw new ImportException("***", dtaInv.pKey.nummer.toString(), "Wert \"" + (v == null ? "" : v) + "\" für Feld " + entry.getKey() + " nicht im Wertevorrat vorhanden.");
                    }
                }
                // For modes A and B the field keeps its current value; a given import value must
                // equal it after trimming, while a missing column is accepted.
                if ("A".equalsIgnoreCase(modus) || "B".equalsIgnoreCase(modus)) {
                    // Nicht änderbare Felder: abweichender Importwert ist ein Fehler
                    if (v != null && !entry.getValue().getStringValue().trim().equals(v.trim()))
                        throw new ImportException("***", dtaInv.pKey.nummer.toString(), "Feld " + entry.getKey() + " kann nicht geändert werden.");
                } else {
                    // All other modes take the import value, with a missing column stored as an
                    // empty string; mode D then rejects a missing or blank value.
                    entry.getValue().setStringValue(v == null ? "" : v);
                    if ("D".equalsIgnoreCase(modus) && (v == null || entry.getValue().getStringValue().trim().isEmpty()))
                        throw new ImportException("***", dtaInv.pKey.nummer.toString(), "Wert für Feld " + entry.getKey() + " erforderlich.");
                }
            }
            // The caller gets the inventory item at index 0 and the filled field map at index 1.
            return new Object[]{dtaInv, mAtfCalculated};
        } else
            throw new ImportException("***", dtaInv.pKey.nummer.toString(), "Inventar nicht im Status \"Zuordnung Anlagegut offen\".");
    }

    /**
     * Reads the "Dialog" tableau for the user's manHH and, if it exists, builds the field list
     * from its cached field definitions. A missing tableau throws ImportAbortException rather than
     * ImportException.
     */
    private Map<String, AnlTabField> getAtfMap() throws ImportAbortException {
        if (mAtf == null) {
            DtaAnlTab dtaAnlTab = CtrlAnl.getDtaAnlTab(dc.cacheManager, dc.user.getBuckrParams(), dc.user.getManHH(), "Dialog");
            if (dtaAnlTab == null) throw new ImportAbortException("", "Für die Zuordnung ist ein Dialog-Tableau erforderlich.");

            Map<String, DtaAnlTabField> mDtaAtf = dc.cacheManager.get(AnlTableauFieldCache.class).getAll(KeyConverter.getAnlTableauKey(dc.user.getManHH(), dtaAnlTab.pKey.tabname.toString()));
            mAtf = CtrlAnl.createAtfList(AnlBuProxy.getInstance().getApplID(), dtaAnlTab.data.applmode.toString().trim(), true, false, true, true, mDtaAtf);
        }
        return mAtf;
    }
}
