/*
 * Pairs a DtaZaehlListePKey as pKey with DtaInvTmpData as data, so this record reuses that key
 * type.
 */
package de.ixnovo.Kai.data;

import de.ixnovo.DataItems.B3DataGroupItem;

public class DtaInvTmp extends B3DataGroupItem {

  public DtaZaehlListePKey pKey = 
    new DtaZaehlListePKey();
  public DtaInvTmpData data = 
    new DtaInvTmpData();

  public DtaInvTmp() {
    super();
    this.registerItems();
  }
}
