/*
 * Pairs a DtaInvData record with the byte-buffer item fotoDaten; registerItems() runs after the
 * field initialisers have created both.
 */
package de.ixnovo.Kai.data;

import de.ixnovo.DataItems.B2DataElementByteBufferItem;
import de.ixnovo.DataItems.B3DataGroupItem;

public class DtaInvSammelPutData extends B3DataGroupItem {

  public DtaInvData dtaInvData = 
    new DtaInvData();
  public B2DataElementByteBufferItem fotoDaten = 
    new B2DataElementByteBufferItem();
  
  public DtaInvSammelPutData() {
    super();
    this.registerItems();
  }
}
