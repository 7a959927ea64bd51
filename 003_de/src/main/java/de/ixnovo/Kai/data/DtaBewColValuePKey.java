package de.ixnovo.Kai.data;

import de.ixnovo.DataItems.B2DataElementKeyItem;
import de.ixnovo.DataItems.B3DataGroupItem;

/**
 * Key of one value of a movement: the movement key and the free field name.
 */
public class DtaBewColValuePKey extends B3DataGroupItem {
    public DtaBewegungenPKey bewegungPKey = new DtaBewegungenPKey();
    public B2DataElementKeyItem name = new B2DataElementKeyItem(8);

    public DtaBewColValuePKey() {
        registerItems(true);
    }
}
