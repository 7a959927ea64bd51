/*
 * Key of an inventory record, made of Mandant and Haushalt plus the 30-wide formatted number.
 */
package de.ixnovo.Kai.data;

import de.ixnovo.DataItems.B2DataElementFormatItem;
import de.ixnovo.DataItems.B3DataGroupItem;
import de.ixnovo.Kai.formatter.InvNumFormatterFactory;

/**
 * Key der Inventartabelle
 * 
 */

public class DtaInvPKey extends B3DataGroupItem {

  public DtaMandantPKey manHH = new DtaMandantPKey();

  /**
   * Inventar-Nummer des Gegenstandes.
   */
  public B2DataElementFormatItem nummer = new B2DataElementFormatItem(30,
                                            InvNumFormatterFactory.getInstance());

  /**
   * Calls registerItems() without an argument, unlike DtaInvFotoPKey, and then sets a database
   * field name for nummer only.
   */
  public DtaInvPKey() {
    super();
    registerItems();
    nummer.setDbFieldName("nummer");
  }

}
