/*
 * Holds a counted list of inventory numbers, each formatted to 30 characters, with a parallel
 * 50-character fremdsl value for each number. addNummer appends to both lists in step. schreibDich
 * sets the count from the list size before writing, and liesDich rebuilds both lists from that
 * count. In the stream, all numbers come first and then all fremdsl values.
 */
package de.ixnovo.Kai.data;

import de.ixnovo.Basics.B2ByteBuffer;
import de.ixnovo.DataItems.B2DataElementFormatItem;
import de.ixnovo.DataItems.B2DataElementIntegerItem;
import de.ixnovo.DataItems.B2DataElementStringItem;
import de.ixnovo.DataItems.B2DataItem;
import de.ixnovo.DataItems.B3DataGroupItem;
import de.ixnovo.Kai.formatter.InvNumFormatterFactory;

import java.util.ArrayList;
import java.util.List;

public class DtaInventarNummernListe extends B3DataGroupItem {
  /**
   * Count field written ahead of the entries; it is refreshed from nummern only in schreibDich, so
   * after addNummer calls it can lag behind the list size.
   */
  public B2DataElementIntegerItem anzahl = new B2DataElementIntegerItem(8);
  public List<B2DataElementFormatItem> nummern = new ArrayList<>();
  public List<B2DataElementStringItem> fremdsls = new ArrayList<>();
    
  public DtaInventarNummernListe() {
    super();
    this.registerItems();
  }
    
  public void addNummer(String nummer, String fremdsl) {
    B2DataElementFormatItem nummerItem = 
      new B2DataElementFormatItem(30, InvNumFormatterFactory.getInstance());
    nummerItem.fromExternalString(nummer);
    nummern.add(nummerItem);
    B2DataElementStringItem fremdslItem = 
      new B2DataElementStringItem(50);
    fremdslItem.fromExternalString(fremdsl);
    fremdsls.add(fremdslItem);
  }

  @Override
  public void liesDich(B2ByteBuffer b) {
    super.liesDich(b);
    // Clearing first keeps repeated reads from piling up entries; with anzahl 0 both lists end up
    // empty.
    int i, anzahl = this.anzahl.getContent();
    this.nummern.clear();
    this.fremdsls.clear();
    B2DataElementFormatItem nummerItem;
    for(i = 0; i < anzahl; i++) {
      nummerItem = new B2DataElementFormatItem(30, InvNumFormatterFactory.getInstance());
      nummerItem.liesDich(b);
      this.nummern.add(nummerItem);
    }
    B2DataElementStringItem fremdslItem;
    // Second pass: fremdsl values form their own block after all numbers, so with anzahl 2 the
    // order is number1, number2, fremdsl1, fremdsl2.
    for(i = 0; i < anzahl; i++) {
      fremdslItem = new B2DataElementStringItem(50);
      fremdslItem.liesDich(b);
      this.fremdsls.add(fremdslItem);
    }
  }
  
  @Override
  public void schreibDich(B2ByteBuffer b) {
    // Must come before super.schreibDich so that the count written matches the entries that
    // follow. The count comes from nummern alone, so fremdsls must be the same length.
    this.anzahl.setContent(this.nummern.size());
    super.schreibDich(b);
    for (B2DataElementFormatItem nummerItem : nummern) {
      nummerItem.schreibDich(b);
    }
    for (B2DataElementStringItem nummerItem : fremdsls) {
      nummerItem.schreibDich(b);
    }
  }
  
  @Override
  public void copyFrom(B2DataItem d) {
    super.copyFrom(d);
    if (d instanceof DtaInventarNummernListe) {
      DtaInventarNummernListe dtaInventarNummern = (DtaInventarNummernListe) d;
      B2DataElementFormatItem nummerItem;
      B2DataElementStringItem fremdslItem;
      // The number of entries copied follows the source's list size. The clones replace the
      // existing lists.
      this.nummern.clear();
      this.fremdsls.clear();
      // fremdsls is read at each index of nummern, so the source lists must be equally long.
      for(int i = 0; i < dtaInventarNummern.nummern.size(); i++) {
        nummerItem = (B2DataElementFormatItem) dtaInventarNummern.nummern.get(i).clone();
        this.nummern.add(nummerItem);
        fremdslItem = (B2DataElementStringItem) dtaInventarNummern.fremdsls.get(i).clone();
        this.fremdsls.add(fremdslItem);
      }
    }
  }
}
