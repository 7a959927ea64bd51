package de.ixnovo.Kai.data;

import de.ixnovo.DataItems.B3DataGroupItem;

/**
 * Fotodaten, welche erst bei der Synchronisation interner in die feste Tabelle
 * übernommen werden.
 * <p>
 * Struktutr entspricht der der normalen Fototabelle
 */
public class DtaInvFotoTmp extends B3DataGroupItem {

  /**
   * Keyed by the counting list key, not by DtaInvFotoPKey, while the data part is the same.
   */
  public DtaZaehlListePKey pKey = new DtaZaehlListePKey();
  public DtaInvFotoData data = new DtaInvFotoData();

  public DtaInvFotoTmp() {
    super();
    registerItems();
  }
}
