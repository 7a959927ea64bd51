package de.ixnovo.Kai.data;

import de.ixnovo.DataItems.B3DataGroupItem;

/**
 * 
 * Korrespondiert mit DtaInv und DtaHisDetails
 * Haupttabelle mit Infos wer und wann zu welcher
 * 
 */

public class DtaHis extends B3DataGroupItem {

  /**
   * The key is DtaHisPKey, so each history entry belongs to one inventory key plus a timestamp.
   */
  public DtaHisPKey     pKey  = new DtaHisPKey();
  public DtaHisData     data  = new DtaHisData();

  public DtaHis() {
    super();

    // Registers the key group before the data group.
    registerItems();
  }
}
