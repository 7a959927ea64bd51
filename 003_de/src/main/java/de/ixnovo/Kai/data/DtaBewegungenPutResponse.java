package de.ixnovo.Kai.data;

import de.ixnovo.DataItems.B2DataElementStringItem;
import de.ixnovo.DataItems.B3DataGroupItem;

/**
 * Answer to saving a movement: its key, the saved values, or the field in error.
 */
public class DtaBewegungenPutResponse extends B3DataGroupItem {
    public DtaBewegungenPKey bewegungenPKey = new DtaBewegungenPKey();
    public B3DataGroupItem data = new B3DataGroupItem();
    public B2DataElementStringItem fehlerFeldname = new B2DataElementStringItem(50);

    public DtaBewegungenPutResponse() {
        registerItems(false);
    }
}
