/*
 * Keys a history entry by the inventory key plus an 18-wide zeitstempel key item, so one item can
 * hold one entry per distinct zeitstempel.
 */
package de.ixnovo.Kai.data;

import de.ixnovo.DataItems.B2DataElementKeyItem;
import de.ixnovo.DataItems.B3DataGroupItem;

public class DtaHisPKey extends B3DataGroupItem {

  public DtaInvPKey     invPKey  = new DtaInvPKey();
  public B2DataElementKeyItem     zeitstempel  = new B2DataElementKeyItem(18);
	
  /**
   * Konstruktor.
   */
  public DtaHisPKey() {
    super();
    registerItems(true);
  }

}
