package de.ixnovo.Kai.data;

import de.ixnovo.DataItems.B2DataElementIntegerItem;
import de.ixnovo.DataItems.B3DataGroupItem;

/**
 * A count, the answer of the counting queries.
 */
public class DtaCountData extends B3DataGroupItem {
    public B2DataElementIntegerItem count = new B2DataElementIntegerItem(9);

    public DtaCountData() {
        registerItems(true);
    }
}
