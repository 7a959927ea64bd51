/*
 * Payload of a list entry: a one-digit integer status and a 100-character remark. The initializer
 * registers both as items.
 */
package de.ixnovo.Kai.data;

import de.ixnovo.DataItems.B2DataElementIntegerItem;
import de.ixnovo.DataItems.B2DataElementStringItem;
import de.ixnovo.DataItems.B3DataGroupItem;

public class DtaRaumListeData extends B3DataGroupItem {
    public B2DataElementIntegerItem status = new B2DataElementIntegerItem(1);
    public B2DataElementStringItem bemerkung = new B2DataElementStringItem(100);

    {
        registerItems(true);
    }
}
