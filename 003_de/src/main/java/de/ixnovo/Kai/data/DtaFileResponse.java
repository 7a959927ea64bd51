package de.ixnovo.Kai.data;

import de.ixnovo.DataItems.B2DataElementByteBufferItem;
import de.ixnovo.DataItems.B2DataElementStringItem;
import de.ixnovo.DataItems.B3DataGroupItem;

/**
 * Defines a file transfer response carrying a part of a file.
 */
public class DtaFileResponse extends B3DataGroupItem {

    /**
     * The transferred data.
     */
    public B2DataElementByteBufferItem data = new B2DataElementByteBufferItem();
    /**
     * The position in bytes to start the transfer from.
     */
    public B2DataElementStringItem pos = new B2DataElementStringItem(19);
    /**
     * The number of bytes to transfer.
     */
    public B2DataElementStringItem size = new B2DataElementStringItem(19);

    /**
     * The offset and length are width 19 like the request's, so the response can echo the
     * requested range next to the data.
     */
    public DtaFileResponse() {
        super();
        registerItems(true);
    }

}
