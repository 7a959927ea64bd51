package de.ixnovo.Kai.utils.comparator;

import de.ixnovo.Kai.data.DtaGang;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Comparator für Gang-Einträge
 *
 */
public class DtaGangComparator implements Comparator<DtaGang> {
  private static DtaGangComparator instance = null;
  
  /**
   * Erzeugt den Comparator
   */
  private DtaGangComparator() {}
  
  /*
   * Sortierkriterien aufsteigend
   * -------------------------------------------
   * 1. Key  (Strings, ASCII)
   */

  /**
   * Vegleicht zwei Gang-Einträge auf ihre Keys
   *
   * @param o1 Das erste Object
   * @param o2 Das zweite Object
   * @return 0 wenn gleich, -1 wenn o1 < o2, +1 wenn o1 > o2
   */
  public int compare(DtaGang o1, DtaGang o2) {
    // Compares the text of the key arrays as produced by Arrays.toString, in String order.
    return Arrays.toString(o1.getKey()).compareTo(Arrays.toString(o2.getKey()));
  }

  /**
   * Liefert die Instanz des Comparators
   * @return Instanz
   */
  public static synchronized DtaGangComparator getInstance() {
    // Lazy singleton under the class lock.
    if( instance == null ) {
      instance = new DtaGangComparator();
    }
    return instance;
  }
}
