/*
 * Placeholder filter for the Anlagenbuch reimport. It gives names for the selection lists and an
 * INSERT import mode, but both record methods return null and it offers no record descriptors.
 * Subclasses can change the visible name while keeping this behaviour.
 */
package de.ixnovo.Kai.filter.standard;

import de.ixnovo.Kai.filter.IExportFilter;
import de.ixnovo.Kai.filter.IImportFilter;

import java.util.Map;

public class AnlBuReimport implements IImportFilter, IExportFilter {

    @Override
    public Object[] processImportRecord(Object record) throws Exception {
        // darf hier nicht verwendet werden
        return null;
    }

    /**
     * Returns null for every record, so an export run through this filter produces no data.
     */
    @Override
    public Object processExportRecord(Object[] record) throws Exception {
        return null;
    }

    @Override
    public String getImportName() {
        return "Reimport Anlagenbuch";
    }

    @Override
    public String getExportName() {
        return "Reimport Anlagenbuch";
    }

    @Override
    public int getImportMode() {
        // Only INSERT (1) is set, although processImportRecord returns null.
        return IImportFilter.INSERT;
    }

    @Override
    public Map<String, Map<Integer, String>> createRecordDescriptorList(Object... listIn) {
        return null;
    }

}
