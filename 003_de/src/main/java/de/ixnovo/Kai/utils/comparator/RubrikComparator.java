package de.ixnovo.Kai.utils.comparator;

import de.ixnovo.Kai.Methods;
import de.ixnovo.Kai.data.DtaRubrik;

import java.util.Comparator;

/**
 * Comparator Klasse zum sortieren von {@link DtaRubrik} Objekten nach einem Sortierschluessel.
 *
 * @see de.ixnovo.Kai.Methods#getRubrikSortKey
 */

public class RubrikComparator implements Comparator<DtaRubrik> {
    /**
     * Der Typ nach dem sortiert werden soll, als String-Wert.
     */
    private String sortType = null;


    public RubrikComparator(String sortType) {
        this.sortType = sortType;
    }


    @Override
    public int compare(DtaRubrik i1, DtaRubrik i2) {
        // sortType is trimmed on every comparison, and a null sortType throws here. The key for
        // each rubrik comes from Methods.getRubrikSortKey.
        String value1 = Methods.getRubrikSortKey(i1, sortType.trim());
        String value2 = Methods.getRubrikSortKey(i2, sortType.trim());

        // Keys are trimmed before a plain String comparison, so only leading and trailing blanks
        // are ignored. Case still counts.
        return value1.trim().compareTo(value2.trim());
    }

}
