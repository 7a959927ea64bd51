package de.ixnovo.Kai.data;

import de.ixnovo.DataItems.B2DataElementStringItem;
import de.ixnovo.DataItems.B3DataGroupItem;

/**
 * Anforderung eines temporären Fotos zu einer Zählliste.
 */

public class DtaInvFotoTmpGetReq extends B3DataGroupItem {

  /**
   * Same key type as DtaInvFotoTmp, so a request addresses one temporary photo.
   */
  public DtaZaehlListePKey pKey = new DtaZaehlListePKey();
  //filename mit orig-Endung (Mobile-Anwendung)
  public B2DataElementStringItem fileName = new B2DataElementStringItem(255);
  /**
   * Position of 19 characters, as in DtaInvFotoGetReq.
   */
  public B2DataElementStringItem pos = new B2DataElementStringItem(19);


  public DtaInvFotoTmpGetReq() {
    super();
    registerItems();
  }

}
