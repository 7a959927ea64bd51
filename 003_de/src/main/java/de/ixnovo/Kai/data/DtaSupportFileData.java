/*
 * Group with a single byte-buffer item, daten, registered in the initializer.
 */
package de.ixnovo.Kai.data;

import de.ixnovo.DataItems.B2DataElementByteBufferItem;
import de.ixnovo.DataItems.B3DataGroupItem;

public class DtaSupportFileData extends B3DataGroupItem {
    public B2DataElementByteBufferItem daten = new B2DataElementByteBufferItem();

    {
        this.registerItems( true );
    }
}
