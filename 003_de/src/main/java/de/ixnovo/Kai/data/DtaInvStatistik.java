/*
 * Joins a DtaInvStatistikPKey as pKey and a DtaInvStatistikData as data, then calls
 * registerItems(true) once both exist.
 */
package de.ixnovo.Kai.data;

import de.ixnovo.DataItems.B3DataGroupItem;

public class DtaInvStatistik extends B3DataGroupItem {

  public DtaInvStatistikPKey pKey = 
    new DtaInvStatistikPKey();
  public DtaInvStatistikData data = 
    new DtaInvStatistikData(); 

  public DtaInvStatistik() {
    super();
    this.registerItems(true);
  }
}
