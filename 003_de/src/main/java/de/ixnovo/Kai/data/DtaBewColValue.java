/*
 * Record of a key group and a data group, registered in the constructor; unlike its neighbours it
 * does not implement CacheableData.
 */
package de.ixnovo.Kai.data;

import de.ixnovo.DataItems.B3DataGroupItem;

public class DtaBewColValue extends B3DataGroupItem {
    public DtaBewColValue() {
        registerItems();
    }
    public DtaBewColValuePKey pKey = new DtaBewColValuePKey();
    public DtaBewColValueData data = new DtaBewColValueData();
}
