package de.ixnovo.Kai.data;

import de.ixnovo.DataItems.B2DataElementKeyItem;
import de.ixnovo.DataItems.B3DataGroupItem;

/**
 * Search key of the connections: the mandant.
 */
public class DtaConnectionSKey01 extends B3DataGroupItem {
    public B2DataElementKeyItem mandant = new B2DataElementKeyItem(3);

    public DtaConnectionSKey01() {
        registerItems(true);
    }
}
