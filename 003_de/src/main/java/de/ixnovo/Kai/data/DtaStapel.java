/*
 * Record that pairs a DtaStapelPKey with a DtaStapelData and registers both.
 */
package de.ixnovo.Kai.data;

import de.ixnovo.DataItems.B3DataGroupItem;

public class DtaStapel extends B3DataGroupItem {
    public DtaStapelPKey pKey = new DtaStapelPKey();
    public DtaStapelData data = new DtaStapelData();
    {
        registerItems(true);
    }
}
