/*
 * Request for a stored photo, carrying the photo key, a file name of up to 255 characters and a
 * 19-character pos string.
 */
package de.ixnovo.Kai.data;

import de.ixnovo.DataItems.B2DataElementStringItem;
import de.ixnovo.DataItems.B3DataGroupItem;

public class DtaInvFotoGetReq extends B3DataGroupItem {

  public DtaInvFotoPKey pKey = new DtaInvFotoPKey();
  // output-filename (muss original filename von client sein)
  public B2DataElementStringItem fileName = new B2DataElementStringItem(255);
  public B2DataElementStringItem pos = new B2DataElementStringItem(19);

  public DtaInvFotoGetReq() {
    super();
    registerItems();
  }

}
