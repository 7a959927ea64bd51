/*
 * Answer to a photo request, carrying a file name of up to 255 characters and the photo bytes.
 */
package de.ixnovo.Kai.data;

import de.ixnovo.DataItems.B2DataElementStringItem;
import de.ixnovo.DataItems.B3DataGroupItem;

public class DtaInvFotoGetResp extends B3DataGroupItem {

  // input-filename
  public B2DataElementStringItem fileName = new B2DataElementStringItem(255);
  public DtaInvFotoData data = new DtaInvFotoData();

  public DtaInvFotoGetResp() {
    super();
    registerItems();
  }
}
