/*
 * Payload holding a single one-character zuordnung key item.
 */
package de.ixnovo.Kai.data;

import de.ixnovo.DataItems.B2DataElementKeyItem;
import de.ixnovo.DataItems.B3DataGroupItem;

public class DtaStapelData extends B3DataGroupItem {
    public B2DataElementKeyItem zuordnung = new B2DataElementKeyItem(1);
    {
        registerItems(true);
    }
}
