package de.ixnovo.Kai.data;

import de.ixnovo.DataItems.B2DataElementStringItem;
import de.ixnovo.DataItems.B3DataGroupItem;

/**
 * One value of a movement, in its external form.
 */
public class DtaBewColValueData extends B3DataGroupItem {
    public B2DataElementStringItem value = new B2DataElementStringItem(255);

    public DtaBewColValueData() {
        registerItems(true);
    }
}
