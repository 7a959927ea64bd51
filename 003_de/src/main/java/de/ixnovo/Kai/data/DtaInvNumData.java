package de.ixnovo.Kai.data;

import de.ixnovo.DataItems.B2DataElementStringItem;
import de.ixnovo.DataItems.B3DataGroupItem;

/**
 * Bezeichnungsfeld innerhalb der Invnummertabelle <br>
 * Tabelle: DTAINVNUM
 * 
 */

public class DtaInvNumData extends B3DataGroupItem {

  // Bezeichnung
  public B2DataElementStringItem    bezeichnung         = new B2DataElementStringItem(50);                   
  
  /**
   * Konstruktor
   */
  public DtaInvNumData(){
    // Holds only the 50-character designation.
    registerItems(true);
  }

}
