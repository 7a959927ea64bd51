/*
 * Orders Rubrik objects by the trimmed keys that Methods.getRubrikSortKey returns for them under
 * the sort type given at construction.
 */
package de.ixnovo.Kai.shared.comparator;

import de.ixnovo.Kai.Methods;
import de.ixnovo.Kai.pojo.Rubrik;

import java.util.Comparator;

public class RubrikComparator2 implements Comparator<Rubrik> {

    private String sortType = null;

    public RubrikComparator2( String aSortType ) {
        sortType = aSortType;
    }

    @Override
    public int compare(Rubrik x, Rubrik y) {
        // sortType must be non-null, because it is trimmed on every call.
        String xKey = Methods.getRubrikSortKey(x, sortType.trim());
        String yKey = Methods.getRubrikSortKey(y, sortType.trim());
        return xKey.trim().compareTo(yKey.trim());
    }

}
