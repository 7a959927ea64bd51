/*
 * Group with one string item of length 50000 for properties, registered in the initializer.
 */
package de.ixnovo.Kai.data;

import de.ixnovo.DataItems.B2DataElementStringItem;
import de.ixnovo.DataItems.B3DataGroupItem;

public class DtaServerMetaData extends B3DataGroupItem {
    public B2DataElementStringItem properties = new B2DataElementStringItem(50000);

    {
        registerItems();
    }
}
