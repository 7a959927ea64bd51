/*
 * Pairs a history detail key with its field name and its old and new value.
 */
package de.ixnovo.Kai.data;

import de.ixnovo.DataItems.B3DataGroupItem;

public class DtaHisDetail extends B3DataGroupItem {

  public DtaHisDetailPKey pKey  = new DtaHisDetailPKey();
  public DtaHisDetailData data  = new DtaHisDetailData();
  
  
  public DtaHisDetail() {
    super();
    
    registerItems();
  }

}
