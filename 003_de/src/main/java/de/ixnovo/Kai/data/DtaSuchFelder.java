/*
 * Record that pairs a DtaSuchFelderPKey with a DtaSuchFelderData and registers both.
 */
package de.ixnovo.Kai.data;

import de.ixnovo.DataItems.B3DataGroupItem;

public class DtaSuchFelder extends B3DataGroupItem {
    public DtaSuchFelderPKey pKey = new DtaSuchFelderPKey();
    public DtaSuchFelderData data = new DtaSuchFelderData();
    {
        registerItems();
    }
}
