/*
 * Export-only filter that hands a list of inventory records and a map of Anlagenbuch fields to the
 * asset controller, and returns the mapped result in a one-element array. The import side returns
 * null, and no record descriptors are provided.
 */
package de.ixnovo.Kai.filter.standard;

import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.client.KaiClient;
import de.ixnovo.Kai.data.DtaInv;
import de.ixnovo.Kai.filter.IExportFilter;
import de.ixnovo.Kai.filter.IImportFilter;
import de.ixnovo.Kai.filterCtrl.ImportException;
import de.ixnovo.Kai.freeItems.AnlTabField;

import java.util.Map;
import java.util.Vector;

/**
 * Filter zur Überleitung von Inventardaten in das Anlagenbuch
 *
 */
public class AnlBu implements IImportFilter, IExportFilter {

    /**
     * Always returns null, so this filter gives the import path no records.
     */
    @Override
    public Object[] processImportRecord(Object record) throws Exception {
        // darf hier nicht verwendet werden
        return null;
    }

    /**
     * @param record erwartet wird ein Array mit einem Vector mit
     *                DtaInv-Sätzen und einer Map mit Anlagebuch-Feldern
     */
    @Override
    @SuppressWarnings("unchecked")
    public Object processExportRecord(Object[] record) throws Exception {
        // The one-element array holds whatever mapInvList2Atf returns.
        Object[] result = new Object[1];
        // Both casts are unchecked: element 0 must be the Vector and element 1 the Map, or a
        // ClassCastException shows up when the contents are used.
        Vector<DtaInv> vInv = (Vector<DtaInv>) record[0];
        Map<String, AnlTabField> mAtf = (Map<String, AnlTabField>) record[1];

        DialogController.getInstance();
        try {
            result[0] = KaiClient.getInstance().getCtrlAnl().mapInvList2Atf(vInv, mAtf);
        } catch (Exception e) {
            // Any failure from the mapping is rethrown as ImportException that carries only the
            // original message.
            throw new ImportException(null, e.getMessage());
        }
        return result;
    }

    @Override
    public String getImportName() {
        return "Überleitung Anlagenbuch";
    }

    @Override
    public String getExportName() {
        return "Überleitung Anlagenbuch";
    }

    @Override
    public int getImportMode() {
        // Reports INSERT (1) although the import method itself produces nothing.
        return IImportFilter.INSERT;
    }

    @Override
    public Map<String, Map<Integer, String>> createRecordDescriptorList(Object... listIn) {
        return null;
    }

}
