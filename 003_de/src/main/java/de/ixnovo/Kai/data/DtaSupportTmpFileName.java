/*
 * Data group holding a single string item of up to 255 characters that carries a file name.
 */
package de.ixnovo.Kai.data;

import de.ixnovo.DataItems.B2DataElementStringItem;
import de.ixnovo.DataItems.B3DataGroupItem;

public class DtaSupportTmpFileName extends B3DataGroupItem {

    public B2DataElementStringItem fileName = new B2DataElementStringItem(255);

    public DtaSupportTmpFileName() {
        registerItems(true);
    }
}
