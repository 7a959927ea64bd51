/*
 * Upload answer that returns only a file name of up to 255 characters.
 */
package de.ixnovo.Kai.data;

import de.ixnovo.DataItems.B2DataElementStringItem;
import de.ixnovo.DataItems.B3DataGroupItem;

public class DtaInvFotoPutResp extends B3DataGroupItem {

  public B2DataElementStringItem fileName = new B2DataElementStringItem(255);

  public DtaInvFotoPutResp() {
    super();
    registerItems();
  }

}
