package de.ixnovo.Kai.data;

import de.ixnovo.DataItems.B2DataElementByteBufferItem;
import de.ixnovo.DataItems.B2DataElementStringItem;
import de.ixnovo.DataItems.B3DataGroupItem;

/**
 * A block of a support package file, with the file size and its check digits.
 */
public class DtaDownloadSuppResponse extends B3DataGroupItem {
    public B2DataElementByteBufferItem daten = new B2DataElementByteBufferItem();
    public B2DataElementStringItem size = new B2DataElementStringItem(20);
    public B2DataElementStringItem pruefziffer = new B2DataElementStringItem(64);

    public DtaDownloadSuppResponse() {
        registerItems(true);
    }
}
