/*
 * Search key on the foreign-key table, with the same Mandant and 50-character foreign key as
 * DtaInvFremd but without the inventory number.
 */
package de.ixnovo.Kai.data;

import de.ixnovo.DataItems.B2DataElementKeyItem;
import de.ixnovo.DataItems.B2DataElementStringItem;
import de.ixnovo.DataItems.B3DataGroupItem;

public class DtaInvFremdSKey extends B3DataGroupItem{

  public B2DataElementKeyItem mandant         = new B2DataElementKeyItem(3);
  public B2DataElementStringItem fremdschluessel  = new B2DataElementStringItem(50);
  
  public DtaInvFremdSKey(){
    registerItems(true);
  }
  
}
