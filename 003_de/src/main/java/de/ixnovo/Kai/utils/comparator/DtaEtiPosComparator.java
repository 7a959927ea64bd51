package de.ixnovo.Kai.utils.comparator;

import de.ixnovo.Kai.data.DtaEtiPos;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Comparator für Etikettenpositionen
 */
public class DtaEtiPosComparator implements Comparator<DtaEtiPos> {
  private static DtaEtiPosComparator instance = null;

  /*
   * Sortierkriterien aufsteigend
   * -------------------------------------------
   * 1. Key  (Strings, ASCII)
   */

  /**
   * Vegleicht zwei Lists auf ihre Keys
   *
   * @param o1 Das erste Object
   * @param o2 Das zweite Object
   * @return 0 wenn gleich, -1 wenn o1 < o2, +1 wenn o1 > o2
   */
  public int compare(DtaEtiPos o1, DtaEtiPos o2) {
    // Compares the text form of the key arrays, e.g. "[x, y]", in plain String order.
    return Arrays.toString(o1.getKey()).compareTo(Arrays.toString(o2.getKey()));
  }

  /**
   * Erzeugt den Comparator
   */
  private DtaEtiPosComparator() {
  }

  /**
   * Liefert die Instanz des Comparators
   *
   * @return Instanz
   */
  public static synchronized DtaEtiPosComparator getInstance() {
    // Lazy singleton, created once under the class lock.
    if (instance == null) {
      instance = new DtaEtiPosComparator();
    }

    return instance;
  }
}
