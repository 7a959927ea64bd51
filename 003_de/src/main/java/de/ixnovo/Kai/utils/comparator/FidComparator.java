/*
 * Orders free items by the sort keys that FidMethods.getSortKey builds from each item and the sort
 * type given at construction, comparing the two keys in natural string order.
 */
package de.ixnovo.Kai.utils.comparator;

import de.ixnovo.Kai.client.freeitemsdef.FidMethods;
import de.ixnovo.Kai.data.DtaFreeItem;

import java.util.Comparator;

public class FidComparator implements Comparator<DtaFreeItem> {
    private final String sortType;

    public FidComparator(String sortType) {
        this.sortType = sortType.trim();
    }

    public int compare(DtaFreeItem dtaFreeItem1, DtaFreeItem dtaFreeItem2) {
        String key1 = FidMethods.getSortKey(dtaFreeItem1, sortType);
        String key2 = FidMethods.getSortKey(dtaFreeItem2, sortType);
        return key1.compareTo(key2);
    }
}
