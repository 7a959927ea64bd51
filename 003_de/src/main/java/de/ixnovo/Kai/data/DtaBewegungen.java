package de.ixnovo.Kai.data;

import de.ixnovo.DataItems.B3DataGroupItem;

/**
 * A movement of an inventory item (table bewegungen); its values are DtaBewColValue rows.
 */
public class DtaBewegungen extends B3DataGroupItem {
    public DtaBewegungenPKey pKey = new DtaBewegungenPKey();

    public DtaBewegungen() {
        registerItems();
    }
}
