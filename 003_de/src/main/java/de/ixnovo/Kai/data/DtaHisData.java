/*
 * Data part of a history entry, with the user id as a 50-wide key item and two free texts of 50
 * characters each.
 */
package de.ixnovo.Kai.data;

import de.ixnovo.DataItems.B2DataElementKeyItem;
import de.ixnovo.DataItems.B2DataElementStringItem;
import de.ixnovo.DataItems.B3DataGroupItem;

public class DtaHisData extends B3DataGroupItem {

  public B2DataElementKeyItem  userid       = new B2DataElementKeyItem(50);
  public B2DataElementStringItem  text1     = new B2DataElementStringItem(50);
  public B2DataElementStringItem  text2     = new B2DataElementStringItem(50);
  
  public DtaHisData(){
    super();
    registerItems(true);
  }  
  
}
