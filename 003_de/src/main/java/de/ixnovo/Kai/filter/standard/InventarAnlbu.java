/*
 * Turns one inventory record into a flat name-to-value map of asset-book tableau fields for
 * hand-over to a target system. processExportRecord wraps the record in a one-element Vector and
 * lets CtrlAnl compute field values against the tableau field map from getAtfMap. It then copies
 * every field whose column-0 mode is not "A" into an insertion-ordered result. getAtfMap builds
 * that tableau map on first use and caches it in mAtf, so later records on the same instance reuse
 * it.
 */
package de.ixnovo.Kai.filter.standard;

import de.ixnovo.Kai.AnlBuProxy;
import de.ixnovo.Kai.cache.AnlTableauFieldCache;
import de.ixnovo.Kai.cache.KeyConverter;
import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.client.KaiClient;
import de.ixnovo.Kai.client.anl.CtrlAnl;
import de.ixnovo.Kai.data.DtaAnlTab;
import de.ixnovo.Kai.data.DtaAnlTabField;
import de.ixnovo.Kai.data.DtaInv;
import de.ixnovo.Kai.filter.IExportFilter;
import de.ixnovo.Kai.filterCtrl.ImportAbortException;
import de.ixnovo.Kai.freeItems.AnlTabField;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

/**
 * Dieser Exportfilter ermittelt zu einem Inventargut den entsprechenden Anlagenbucheintrag und uebergibt ihn
 * dem Zielsystem.
 *
 */
public class InventarAnlbu implements IExportFilter {
    /**
     * Filled lazily by getAtfMap and never reset, so later tableau changes are not picked up by
     * this instance.
     */
    private Map<String, AnlTabField> mAtf;

    @Override
    public Object processExportRecord(Object[] data) throws Exception {
        DtaInv dtaInv = (DtaInv) data[0];

        // mapInvList2Atf expects a list, so the single record is wrapped.
        Vector<DtaInv> vInv = new Vector<>();
        vInv.add(dtaInv);

        // in AT Objekte uebernehmen
        Map<String, AnlTabField> mAtfCalculated = KaiClient.getInstance().getCtrlAnl().mapInvList2Atf(vInv, getAtfMap());

        // LinkedHashMap keeps insertion order: the inventory number comes first, then the fields
        // in the iteration order of mAtfCalculated.
        LinkedHashMap<String, String> result = new LinkedHashMap<>();
        // Inventarnummer immer mitschicken
        result.put(dtaInv.pKey.nummer.getDbFieldName(), dtaInv.pKey.nummer.toString().trim());

        mAtfCalculated.entrySet().forEach(e -> {
            // Fields whose mode in column 0 is "A", in any letter case, are skipped. Using the
            // literal as receiver means a null mode is simply kept rather than throwing.
            if (!"A".equalsIgnoreCase(e.getValue().getMode(0) /*AT-Spalte 0*/)) {
                // Keys join field name and label with a colon, e.g. name "X" and label "Y" give
                // "X:Y". Values are the field's toString form.
                result.put(e.getKey() + ":" + e.getValue().getBezeichnung(), e.getValue().toString());
            }
        });
        return result;
    }

    private Map<String, AnlTabField> getAtfMap() throws ImportAbortException {
        if (mAtf == null) {
            DialogController dc = DialogController.getInstance();
            // Looks up the "Dialog" tableau for the user's BuckrParams and ManHH; null means none
            // exists, and the export aborts.
            DtaAnlTab dtaAnlTab = CtrlAnl.getDtaAnlTab(dc.cacheManager, dc.user.getBuckrParams(), dc.user.getManHH(), "Dialog");

            if (dtaAnlTab == null)
                throw new ImportAbortException("", "Für die Zuordnung ist ein Dialog-Tableau erforderlich.");

            // Field definitions come from AnlTableauFieldCache under a key built from ManHH and
            // the tableau name.
            Map<String, DtaAnlTabField> mDtaAtf = dc.cacheManager
                    .get(AnlTableauFieldCache.class)
                    .getAll(KeyConverter.getAnlTableauKey(dc.user.getManHH(), dtaAnlTab.pKey.tabname.toString()));

            // Unlike the GDPdU export, the application mode is read from the tableau record and
            // the cached definitions are passed in.
            mAtf = CtrlAnl.createAtfList(AnlBuProxy.getInstance().getApplID(), dtaAnlTab.data.applmode.toString().trim(), true, false, true, true, mDtaAtf);
        }
        return mAtf;
    }

    @Override
    public boolean canVorschaltDialog() {
        // This filter offers no pre-dialog.
        return false;
    }

    @Override
    public String getImportName() {
        // A null import name marks this filter as export-only.
        return null;
    }

    @Override
    public String getExportName() {
        return "Datenübergabe Anlagenbuch";
    }

    @Override
    public Map<String, Map<Integer, String>> createRecordDescriptorList(Object... param) {
        return null;
    }

}
