/*
 * Builds one record from a key group and a data group, registering the key group first.
 */
package de.ixnovo.kirp.data;

import de.ixnovo.DataItems.B2DataGroupItem;

public class DtaAnl extends B2DataGroupItem {
    public DtaAnlPKey pKey = new DtaAnlPKey();
    public DtaAnlData data = new DtaAnlData();

    public DtaAnl() {
        registerItem(pKey);
        registerItem(data);
    }
}
