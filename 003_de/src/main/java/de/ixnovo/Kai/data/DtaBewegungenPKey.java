package de.ixnovo.Kai.data;

import de.ixnovo.DataItems.B2DataElementIntegerItem;
import de.ixnovo.DataItems.B2DataElementKeyItem;
import de.ixnovo.DataItems.B3DataGroupItem;

/**
 * Key of a movement (Bewegung) of an inventory item: the item key, the category and a running number.
 */
public class DtaBewegungenPKey extends B3DataGroupItem {
    public DtaInvPKey invPKey = new DtaInvPKey();
    public B2DataElementKeyItem rubrik = new B2DataElementKeyItem(8);
    public B2DataElementIntegerItem lfdnr = new B2DataElementIntegerItem(9);

    public DtaBewegungenPKey() {
        registerItems(true);
    }
}
