/*
 * Records one changed field: its name in at most 15 characters and the value before and after the
 * change, each up to 255 characters.
 */
package de.ixnovo.Kai.data;

import de.ixnovo.DataItems.B2DataElementStringItem;
import de.ixnovo.DataItems.B3DataGroupItem;

public class DtaHisDetailData extends B3DataGroupItem {

  public B2DataElementStringItem  feldname   = new B2DataElementStringItem(15);
  public B2DataElementStringItem  oldvalue   = new B2DataElementStringItem(255);
  public B2DataElementStringItem  newvalue   = new B2DataElementStringItem(255);
  
  public DtaHisDetailData(){
    super();
    registerItems(true);
  }  
  
}
