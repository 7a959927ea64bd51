/*
 * Record that pairs a DtaResIDPKey with a DtaResIDData and registers both groups.
 */
package de.ixnovo.Kai.data;

import de.ixnovo.DataItems.B3DataGroupItem;

public class DtaResID extends B3DataGroupItem {
    public DtaResIDPKey pKey = new DtaResIDPKey();
    public DtaResIDData data = new DtaResIDData();
    {
        registerItems();
    }
}
