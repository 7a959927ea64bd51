/*
 * Data part of an H-type entry, with a name of up to 100 characters and a foreign key of up to 50;
 * registerItems(true) runs after both field initializers.
 */
package de.ixnovo.Kai.data;

import de.ixnovo.DataItems.B2DataElementStringItem;
import de.ixnovo.DataItems.B3DataGroupItem;

/**
 * Datenteil des Hauptanlagentyps <br>
 * Tabelle: DTAHTYPE
 *  
 */

public class DtaHTypeData extends B3DataGroupItem {

  public B2DataElementStringItem    bezeichnung         	 	    = new B2DataElementStringItem(100);  // Bezeichnung
  public B2DataElementStringItem    fremdschluessel             = new B2DataElementStringItem(50);   // Fremdschl체ssel
  
  /**
   * Konstruktor
   */
  public DtaHTypeData(){
    registerItems(true);
  }

}
