/*
 * Upload request for a temporary photo, keyed by a DtaZaehlListePKey instead of the inventory
 * photo key, plus the client's file name.
 */
package de.ixnovo.Kai.data;

import de.ixnovo.DataItems.B2DataElementStringItem;
import de.ixnovo.DataItems.B3DataGroupItem;

public class DtaInvFotoTmpPutReq extends B3DataGroupItem {

  public DtaInvFotoTmp dtaInvFotoTmp = new DtaInvFotoTmp();

  // input-filename (muss original filename von client sein)
  public B2DataElementStringItem fileName = new B2DataElementStringItem(255);


  public DtaInvFotoTmpPutReq() {
    super();
    registerItems();
  }

}
