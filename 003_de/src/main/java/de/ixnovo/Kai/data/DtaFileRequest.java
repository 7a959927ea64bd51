package de.ixnovo.Kai.data;

import de.ixnovo.DataItems.B2DataElementStringItem;
import de.ixnovo.DataItems.B3DataGroupItem;

/**
 * Defines a file transfer request for a part of a file.
 */
public class DtaFileRequest extends B3DataGroupItem {

    /**
     * The file name.
     */
    public B2DataElementStringItem fileName = new B2DataElementStringItem(255);
    /**
     * The position in bytes to start the transfer from.
     */
    public B2DataElementStringItem pos = new B2DataElementStringItem(19);
    /**
     * The number of bytes to transfer.
     */
    public B2DataElementStringItem size = new B2DataElementStringItem(19);

    /**
     * Offset and length are string items of width 19, enough for the digits of any non-negative
     * long.
     */
    public DtaFileRequest() {
        super();
        registerItems(true);
    }

}
