/*
 * Tallies, per identifier, a document count and the lowest and highest page noted. Both notePage
 * and count create the entry on first use in one static TreeMap shared by all callers, kept in key
 * order. asString formats a single entry.
 */
package BradeVex.MAHNEDAA;

import de.ixnovo.DataItems.B2DataElementIntegerItem;

import java.util.TreeMap;

public class CountVonBis {

  int von;
  int bis;
  int count;
  String identi;
  /**
   * Raw TreeMap from identi to its CountVonBis.
   */
  static TreeMap map = new TreeMap();
  
  // --------------------------------------------------------------------------
  
  static void notePage(String identi, int page) {
    CountVonBis vb = (CountVonBis)map.get(identi);
    if (vb == null) {
      vb = new CountVonBis(identi);
      map.put(identi, vb);
    }
    // Because von starts at MAX_VALUE and bis at MIN_VALUE, the first noted page sets both. Page 5
    // and then page 2 give von 2 and bis 5.
    vb.von = Math.min(vb.von, page);
    vb.bis = Math.max(vb.bis, page);
  }
  
  // --------------------------------------------------------------------------
  
  static void count(String identi) {
    CountVonBis vb = (CountVonBis)map.get(identi);
    if (vb == null) {
      vb = new CountVonBis(identi);
      map.put(identi, vb);
    }
    vb.count += 1;
  }
  
  // --------------------------------------------------------------------------
  
  private CountVonBis(String identi) {
    this.identi = identi;
    // An entry that was only counted and never given a page keeps these extreme values, and
    // asString prints them.
    this.von    = Integer.MAX_VALUE;
    this.bis    = Integer.MIN_VALUE;
  }

  // --------------------------------------------------------------------------
  
  public String asString() {
	  // The three values are formatted as six-digit integer items, giving "identi: count
	  // Dokumente. Seite von bis".
	  B2DataElementIntegerItem  iItemV = new B2DataElementIntegerItem(6,0,true,false);
	  B2DataElementIntegerItem  iItemB = new B2DataElementIntegerItem(6,0,true,false);
	  B2DataElementIntegerItem  iItemC = new B2DataElementIntegerItem(6,0,true,false);
	  iItemV.setContent(von);
	  iItemB.setContent(bis);
	  iItemC.setContent(count);
	  return identi + ": " + iItemC.toString() + " Dokumente. Seite " + iItemV.toString() + " bis " + iItemB.toString();
  }
    
}
