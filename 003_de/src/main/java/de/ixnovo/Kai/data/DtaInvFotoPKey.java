package de.ixnovo.Kai.data;

import de.ixnovo.DataItems.B2DataElementFormatItem;
import de.ixnovo.DataItems.B3DataGroupItem;
import de.ixnovo.Kai.formatter.InvNumFormatterFactory;

/**
 * P-Key der separaten Foto-Tabelle <br>
 * Der Foto-Bloblehört IMMER zu einem vollständigen Inventarsatz <br>
 */

public class DtaInvFotoPKey extends B3DataGroupItem {

  /**
   * Mandant and Haushalt come first, as in DtaInvPKey.
   */
  public DtaMandantPKey manHH = new DtaMandantPKey();

  /**
   *  Inventar-Nummer des Gegenstandes, welcher das Foto enthält.
   */
  public B2DataElementFormatItem nummer = new B2DataElementFormatItem(30,
                                            InvNumFormatterFactory.getInstance());

  /**
   * Unlike DtaInvPKey, no database field name is set for nummer here.
   */
  public DtaInvFotoPKey() {
    super();
    registerItems(true);
  }
}
