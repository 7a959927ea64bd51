/*
 * Holds the photo bytes in one byte buffer item, the only item in the file created without a
 * length argument.
 */
package de.ixnovo.Kai.data;

import de.ixnovo.DataItems.B2DataElementByteBufferItem;
import de.ixnovo.DataItems.B3DataGroupItem;

public class DtaInvFotoData extends B3DataGroupItem {
  public B2DataElementByteBufferItem daten = new B2DataElementByteBufferItem();

  public DtaInvFotoData() {
    super();
    registerItems(true);
  }
}
