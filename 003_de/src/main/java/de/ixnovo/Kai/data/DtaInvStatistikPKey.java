/*
 * Combines a DtaMandantPKey with two key items, abinummer and gangnr; only gangnr passes the extra
 * arguments '9', '0', 0 and false.
 */
package de.ixnovo.Kai.data;

import de.ixnovo.DataItems.B2DataElementKeyItem;
import de.ixnovo.DataItems.B3DataGroupItem;

public class DtaInvStatistikPKey extends B3DataGroupItem {
  public DtaMandantPKey manHH = new DtaMandantPKey();
  public B2DataElementKeyItem 
    abinummer = new B2DataElementKeyItem(10),
    gangnr = new B2DataElementKeyItem(3, '9', '0', 0, false);

  public DtaInvStatistikPKey() {
    super();
    this.registerItems(true);
  }

}
