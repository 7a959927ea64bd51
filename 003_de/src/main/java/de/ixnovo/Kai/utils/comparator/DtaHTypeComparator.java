package de.ixnovo.Kai.utils.comparator;

import de.ixnovo.Kai.data.DtaHType;

import java.util.Comparator;

/**
 * Comparator für Haupttypeneinträge
 */
public class DtaHTypeComparator implements Comparator<DtaHType> {
  /**
   * Two shared instances, with and without BUC/KR, created on the first call.
   */
  private static DtaHTypeComparator instanceWithBuckKr = null;
  private static DtaHTypeComparator instanceWithoutBuckKr = null;
  
  /*
   * 1. Haupttypen (STRING, ASCII)
   * 2. BUC-KR (STRING, ASCII)
   */

  private boolean withBucKr;

  /**
   * Vegleicht zwei DtaHTypes auf ihren Schlüssel. Abhängig vom Discriminator wird
   * auch nach BUC/KR verglichen
   *
   * @param o1 Das erste Object
   * @param o2 Das zweite Object
   * @return 0 wenn gleich, -1 wenn o1 < o2, +1 wenn o1 > o2
   */
  public int compare(DtaHType o1, DtaHType o2) {
    int result;

    if( !withBucKr ) {
      result = o1.pKey.haupttyp.toCompareString().compareTo(o2.pKey.haupttyp.toCompareString());
    }
    else {
      // The main type comes first and BUC/KR is appended as a tie-breaker.
      result = (o1.pKey.haupttyp.toCompareString() + o1.pKey.getBucKr()).compareTo(o2.pKey.haupttyp.toCompareString() + o2.pKey.getBucKr());
    }

    return result;
  }

  /**
   * Erzeugt den Comparator
   *
   * @param withBucKr ob auch nach BUC/KR verglichen wird
   */
  private DtaHTypeComparator(boolean withBucKr) {
    this.withBucKr = withBucKr;
  }

  /**
   * Liefert die Instanz des Comparators
   *
   * @return Instanz
   */
  public static synchronized DtaHTypeComparator getInstance(boolean withBucKr) {
    // Both variants are created together, so the single null check covers both.
    if (instanceWithBuckKr == null) {
      instanceWithBuckKr = new DtaHTypeComparator(true);
      instanceWithoutBuckKr = new DtaHTypeComparator(false);
    }

    if (withBucKr) {
      return instanceWithBuckKr;
    } else {
      return instanceWithoutBuckKr;
    }
  }
}
