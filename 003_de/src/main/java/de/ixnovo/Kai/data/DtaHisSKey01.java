/*
 * Search key for history entries, made of the inventory key plus a free where clause of up to
 * 20000 characters.
 */
package de.ixnovo.Kai.data;

import de.ixnovo.DataItems.B2DataElementStringItem;
import de.ixnovo.DataItems.B3DataGroupItem;

/**
 * 
 * Suche auf DtaHis
 * 
 * <ul>
 * <li>inventarnummer
 * <li>where-klausel
 * </ul>
 */

public class DtaHisSKey01 extends B3DataGroupItem {

	public DtaInvPKey           invPkey        = new DtaInvPKey();
  public B2DataElementStringItem  whereKlausel   = new B2DataElementStringItem(20000);
	
  /**
   * Konstruktor.
   */
  public DtaHisSKey01() {
    super();
    // Both items are registered one at a time, and only whereKlausel gets the extra false
    // argument.
    registerItem(invPkey);
    registerItem(whereKlausel,false);
  }

}
