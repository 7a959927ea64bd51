/*
 * Photo record made of the photo key, which holds Mandant, Haushalt and the inventory number, plus
 * the raw photo bytes.
 */
package de.ixnovo.Kai.data;

import de.ixnovo.DataItems.B3DataGroupItem;

public class DtaInvFoto extends B3DataGroupItem {

  public DtaInvFotoPKey pKey = new DtaInvFotoPKey();
  public DtaInvFotoData data = new DtaInvFotoData();

  public DtaInvFoto() {
    super();
    registerItems();
  }
}
