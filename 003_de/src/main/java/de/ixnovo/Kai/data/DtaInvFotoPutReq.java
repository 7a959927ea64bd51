/*
 * Upload request that wraps a whole photo record, key and bytes, together with the client's file
 * name of up to 255 characters.
 */
package de.ixnovo.Kai.data;

import de.ixnovo.DataItems.B2DataElementStringItem;
import de.ixnovo.DataItems.B3DataGroupItem;

public class DtaInvFotoPutReq extends B3DataGroupItem {

  public DtaInvFoto dtaInvFoto = new DtaInvFoto();
  // input-Filename
  public B2DataElementStringItem fileName = new B2DataElementStringItem(255);

  public DtaInvFotoPutReq() {
    super();
    registerItems();
  }

}
