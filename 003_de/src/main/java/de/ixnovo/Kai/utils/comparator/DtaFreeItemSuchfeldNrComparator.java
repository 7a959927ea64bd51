package de.ixnovo.Kai.utils.comparator;

import de.ixnovo.Kai.data.DtaFreeItem;

import java.util.Comparator;

/**
 * Comparator für Suchfeldnummern
 *
 */
public class DtaFreeItemSuchfeldNrComparator implements Comparator<DtaFreeItem> {
  /**
   * Shared instance, created lazily in getInstance.
   */
  private static DtaFreeItemSuchfeldNrComparator instance = null;
  
  /**
   * Erzeugt den Comparator
   */
  private DtaFreeItemSuchfeldNrComparator() {}
  
  /**
   * Vegleicht zwei DtaFreeItems auf ihre Suchfeldnr
   *
   * @param o1 Das erste Object
   * @param o2 Das zweite Object
   * @return 0 wenn gleich, -1 wenn o1 < o2, +1 wenn o1 > o2
   */
  public int compare(DtaFreeItem o1, DtaFreeItem o2) {
    // Sorts by the compare form of the search-field number, ascending. Null data or suchfeldnr is
    // not handled.
    return o1.data.suchfeldnr.toCompareString().compareTo( 
        o2.data.suchfeldnr.toCompareString() );
  }
  
  /**
   * Liefert die Instanz des Comparators
   * @return Instanz
   */
  public static synchronized DtaFreeItemSuchfeldNrComparator getInstance() {
    if( instance == null ) {
      instance = new DtaFreeItemSuchfeldNrComparator();
    }
    return instance;
  }
}
