/*
 * Imports, exports and undoes entries of the Tabellen data. Import passes each filtered row to
 * CtrlTabellen.updateTabelle along with isStammdaten, logs it, and keeps inserted keys in undoList
 * for undo through TabellenCache. Export walks the TabellenViewDaten tree depth-first, starting
 * either from the node given in params or from a root filtered to the user's manHH. When
 * isStammdaten is set, valid1Keys limits the exported groups and checks each key's completeness.
 * The export count is also split by valid1Keys.
 */
package de.ixnovo.Kai.filterCtrl;

import de.ixnovo.DataItems.B2DataElementKeyItem;
import de.ixnovo.Kai.Methods;
import de.ixnovo.Kai.cache.TabellenCache;
import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.client.tabellen.CtrlTabellen;
import de.ixnovo.Kai.client.tabellen.TabellenViewDaten;
import de.ixnovo.Kai.data.DtaTabellen;
import de.ixnovo.Kai.data.DtaTabellenPKey;
import de.ixnovo.Kai.filter.IExportFilter;
import de.ixnovo.Kai.filter.IImportFilter;

import java.util.ArrayList;
import java.util.Map;

import javax.swing.JOptionPane;

/**
 * Implementierung für den Filter "Tabellen".
 *
 *
 */
public class TabellenCtrl extends FilterCtrl<Object> {

    /**
     * Makes the column warning appear at most once per instance.
     */
    private boolean bChecked = false;
    public boolean isStammdaten = false;
    /**
     * The order of entries matters: positions 0 to 3 select key3 to key6 in
     * isStammdatenKeyCompleted.
     */
    public ArrayList<String> valid1Keys = new ArrayList<>();

    public TabellenCtrl() {
    }

    @Override
    protected boolean processImportRecord(Object record) throws Exception {
        if (null != record) {
            @SuppressWarnings("unchecked")
            Map<?, ?> map = (Map<?, ?>) record;

            if (!bChecked) {
                // A file with eight or more columns triggers the confirmation dialog. Any answer
                // other than Yes aborts the import.
                if (map.size() > 7) {
                    if (JOptionPane.showConfirmDialog(getDesktopPane(), "Die Datei enthält mehr Spalten als benötigt.\n\nMöchten Sie die Datei wirklich importieren?", "Richtige Datei?", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) != JOptionPane.YES_OPTION) {
                        throw new ImportAbortException();
                    }
                }
            }
            bChecked = true;

            Object[] data = ((IImportFilter)filter).processImportRecord(record);

            // When the filter returns null, nothing is written, but the record still counts as
            // processed (true).
            if (null != data) {
                DtaTabellen dtaTabellen = (DtaTabellen) data[0];
                String opeCode = (String) data[1];

                try {
                    CtrlTabellen.updateTabelle(dtaTabellen, opeCode,isStammdaten);
                    if (opeCode.equals("IWRT")) undoList.add(0, dtaTabellen.pKey);
                    // Every code other than IWRT is logged as UPD.
                    protocol(opeCode.equals("IWRT") ? "INS" : "UPD", Methods.key2ViewString(dtaTabellen.pKey), dtaTabellen.data.daten.getContent().trim());
                } catch (Exception e) {
                    throw new ImportException(Methods.key2ViewString(dtaTabellen.pKey), e.getMessage());
                }
            }

            return true;
        }

        return false;
    }

    @Override
    protected boolean processExportRecord() throws Exception {
        DialogController dc = DialogController.getInstance();

        // Filter
        DtaTabellen dtaTabellen = new DtaTabellen();
        // This DtaTabellen is used only as the tree root in the else branch below.
        dtaTabellen.pKey.manHH.copyFrom(DialogController.getInstance().user.getManHH());

        // Mehrere Tabellen erzeugen
        if (null != params) {
            // When params holds a node, only that node and its subtree are exported.
            TabellenViewDaten viewDaten = (TabellenViewDaten) params;
            export(viewDaten, dc.user.getManHH().mandant.getContent(), dc.user.getManHH().haushalt.getContent());
        } else {
            // Baum lesen ...
            TabellenViewDaten viewDaten = new TabellenViewDaten(null, isStammdaten, true, false, dtaTabellen, null);
            for (TabellenViewDaten actDaten : viewDaten.getNextGroups(new ArrayList<>())) {
                if (progressMonitor.isCanceled()) break;
                // Wenn wir Stammdaten wollen, dann nur ein vordefiniertes Set
                if (isStammdaten && !valid1Keys.contains(actDaten.getDtaTabellen().pKey.key1.getContent().trim())) continue;
                export(actDaten, dc.user.getManHH().mandant.getContent(), dc.user.getManHH().haushalt.getContent());
            }
        }
        // Always returns false, after the whole tree has been walked or the walk has been
        // cancelled.
        return false;
    }
    private void export(TabellenViewDaten viewDaten, String mandant, String haushalt) throws Exception {

        DtaTabellen dtaTabellen = viewDaten.getDtaTabellen();

        // A node that fails this test is not written, but its children are still visited below.
        if (  dtaTabellen.pKey.manHH.mandant.getContent().equals(mandant)
           && dtaTabellen.pKey.manHH.haushalt.getContent().equals(haushalt)
           && (!isStammdaten
               || isStammdatenKeyCompleted(dtaTabellen.pKey)
              )
        ) {
            writer.write(filter.getExportName(), ((IExportFilter) filter).processExportRecord(new Object[]{dtaTabellen}));
            protocol("EXP", Methods.key2ViewString(dtaTabellen.pKey), dtaTabellen.data.daten.toString());
        }

        for (TabellenViewDaten actDaten : viewDaten.getNextGroups(new ArrayList<>())) {
            // Cancellation stops this branch without an error, and the caller's loop then stops as
            // well.
            if (progressMonitor.isCanceled()) return;
            export(actDaten, mandant, haushalt);
        }
    }

    private boolean isStammdatenKeyCompleted(DtaTabellenPKey pKey) throws Exception {
        B2DataElementKeyItem compareValue;
        // Example: with valid1Keys [A, B, C, D], a key1 of "C " trims to "C" at position 2, so
        // key5 must be non-empty. A key1 that is missing (-1) or at position 4 or later throws.
        int position = valid1Keys.indexOf(pKey.key1.getContent().trim());
        switch (position) {
            case 0:
                compareValue = pKey.key3;
                break;
            case 1:
                compareValue = pKey.key4;
                break;
            case 2:
                compareValue = pKey.key5;
                break;
            case 3:
                compareValue = pKey.key6;
                break;
            default:
                throw new Exception("Falscher Schlüssel.");
        }

        return !compareValue.isContentEmpty();
    }

    @Override
    protected int getExportRecordCount() throws Exception {
        DialogController dc = DialogController.getInstance();
        int result = 0;
        // With no valid1Keys, a single count with blank key filters is used. Otherwise the counts
        // for each key1 are summed. isStammdaten is not consulted here.
        if (valid1Keys.size() == 0) {
            result = CtrlTabellen.getCount(dc.con, dc.user.getManHH().mandant.getContent(), dc.user.getManHH().haushalt.getContent(), "", "", "", "", "", "", false, false);
        } else {
            for (String actKey : valid1Keys) {
                result += CtrlTabellen.getCount(dc.con, dc.user.getManHH().mandant.getContent(), dc.user.getManHH().haushalt.getContent(), actKey, "", "", "", "", "", false, false);
            }
        }
        return result;
    }

    @Override
    protected int getImportRecordCount() throws Exception {
        return reader.getRecordCount();
    }

    @Override
    public String getType() {
        return "Tabellen";
    }

    @Override
    protected boolean processUndoRecord(Object o) throws Exception {
        // The deletion itself is left to TabellenCache, and its last message is logged. The method
        // always returns true, and the cast fails for any object that is not a DtaTabellenPKey.
        TabellenCache tabellenCache = DialogController.getInstance().cacheManager.get(TabellenCache.class);
        DtaTabellenPKey pKey = (DtaTabellenPKey) o;
        tabellenCache.delete(pKey);
        protocol("DEL", Methods.key2ViewString(pKey), tabellenCache.getLastMessage());
        return true;
    }

}
