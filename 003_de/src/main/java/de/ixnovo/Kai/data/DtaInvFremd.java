/*
 * Maps a foreign key to an inventory number within one Mandant. The Mandant and foreign key widths
 * match DtaInvFremdSKey, so a search key can be filled from this record field by field.
 */
package de.ixnovo.Kai.data;

import de.ixnovo.DataItems.B2DataElementFormatItem;
import de.ixnovo.DataItems.B2DataElementKeyItem;
import de.ixnovo.DataItems.B2DataElementStringItem;
import de.ixnovo.DataItems.B3DataGroupItem;
import de.ixnovo.Kai.formatter.InvNumFormatterFactory;

/**
 * Umkodierungstabelle (keine PK!), damit schneller Zugriff beim Einlesen von Daten 
 */

public class DtaInvFremd extends B3DataGroupItem {

  public B2DataElementKeyItem     mandant           = new B2DataElementKeyItem(3);
  /**
   * Uses the same 30-wide number formatter as DtaInvPKey.nummer.
   */
  public B2DataElementFormatItem  nummer            = new B2DataElementFormatItem(30, InvNumFormatterFactory.getInstance());   // Inventarnummer
  public B2DataElementStringItem  fremdschluessel   = new B2DataElementStringItem(50);                                         // Fremdschluessel
  
  /**
   * Konstruktor
   */
  public DtaInvFremd(){
    registerItems(true);
  }

}
