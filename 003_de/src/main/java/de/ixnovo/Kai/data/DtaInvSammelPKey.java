/*
 * Groups a DtaMandantPKey, a DtaInventarNummernListe and the boolean fortlaufend, and calls
 * registerItems() only after the field initialisers have created all three.
 */
package de.ixnovo.Kai.data;

import de.ixnovo.DataItems.B2DataElementBooleanItem;
import de.ixnovo.DataItems.B3DataGroupItem;

public class DtaInvSammelPKey extends B3DataGroupItem {
  public DtaMandantPKey manHH = new DtaMandantPKey();
  public DtaInventarNummernListe nummern = 
    new DtaInventarNummernListe();
  public B2DataElementBooleanItem fortlaufend = 
    new B2DataElementBooleanItem();
    
  public DtaInvSammelPKey() {
    super();
    this.registerItems();
  }

}
