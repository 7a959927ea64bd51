package de.ixnovo.Kai.data;

import de.ixnovo.DataItems.B2DataElementStringItem;
import de.ixnovo.DataItems.B3DataGroupItem;

/**
 * Request of a block of a support package file, from a position.
 */
public class DtaDownloadSuppRequest extends B3DataGroupItem {
    public DtaSupportPackage dtaSupportPackage = new DtaSupportPackage();
    public B2DataElementStringItem pos = new B2DataElementStringItem(20);

    public DtaDownloadSuppRequest() {
        registerItems(true);
    }
}
