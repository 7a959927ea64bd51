/*
 * Extends the history key with the integer lfdnr, so one history entry can own several detail rows
 * that this number tells apart.
 */
package de.ixnovo.Kai.data;

import de.ixnovo.DataItems.B2DataElementIntegerItem;
import de.ixnovo.DataItems.B3DataGroupItem;

public class DtaHisDetailPKey extends B3DataGroupItem {

  public DtaHisPKey               hisPKey  = new DtaHisPKey();
  public B2DataElementIntegerItem lfdnr    = new B2DataElementIntegerItem(4);

  public DtaHisDetailPKey(){
    super();
    registerItems(true);
  }  
  
}
