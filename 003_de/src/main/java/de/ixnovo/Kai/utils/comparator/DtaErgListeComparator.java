package de.ixnovo.Kai.utils.comparator;

import de.ixnovo.Kai.data.DtaErgListe;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Comparator für Results
 */
public class DtaErgListeComparator implements Comparator<DtaErgListe> {
  private static DtaErgListeComparator instance = null;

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
  public int compare(DtaErgListe o1, DtaErgListe o2) {
    // Arrays.toString turns the key array into text like "[a, b]", so the comparison is plain
    // String order on that text, including brackets and separators.
    return Arrays.toString(o1.getKey()).compareTo(Arrays.toString(o2.getKey()));
  }

  /**
   * Erzeugt den Comparator
   */
  private DtaErgListeComparator() {
  }

  /**
   * Liefert die Instanz des Comparators
   *
   * @return Instanz
   */
  public static synchronized DtaErgListeComparator getInstance() {
    // Lazy creation under synchronized, so concurrent callers all receive the same instance.
    if (instance == null) {
      instance = new DtaErgListeComparator();
    }

    return instance;
  }
}
