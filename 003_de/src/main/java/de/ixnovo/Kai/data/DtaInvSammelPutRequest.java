/*
 * Carries a byte-buffer item daten and a string item fileName of size 255; registerItems() runs
 * only after the field initialisers have created both.
 */
package de.ixnovo.Kai.data;

import de.ixnovo.DataItems.B2DataElementByteBufferItem;
import de.ixnovo.DataItems.B2DataElementStringItem;
import de.ixnovo.DataItems.B3DataGroupItem;

public class DtaInvSammelPutRequest extends B3DataGroupItem {

  public B2DataElementByteBufferItem daten =
    new B2DataElementByteBufferItem();
  public B2DataElementStringItem fileName = 
    new B2DataElementStringItem(255);
  
  public DtaInvSammelPutRequest() {
    super();
    this.registerItems();
  }
}
