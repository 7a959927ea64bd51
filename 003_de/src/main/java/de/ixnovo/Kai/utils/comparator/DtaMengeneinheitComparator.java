package de.ixnovo.Kai.utils.comparator;

import de.ixnovo.Kai.data.DtaMengenEinheit;

import java.util.Comparator;

/**
 * Comparator für Mengeneinheiten
 */
public class DtaMengeneinheitComparator implements Comparator<DtaMengenEinheit> {
  /**
   * One instance each with and without BUC/KR, both created on the first call.
   */
  private static DtaMengeneinheitComparator instanceWithBuckKr = null;
  private static DtaMengeneinheitComparator instanceWithoutBuckKr = null;
  /*
   * 1. Mengeneinheit  (STRING, ASCII)
   * 2. BUC-KR  (STRING, ASCII)
   */

  private boolean withBucKr;

  /**
   * Vegleicht zwei Mengeneinheiten auf ihren Schlüssel. Abhängig vom Discriminator wird
   * auch nach BUC/KR verglichen
   *
   * @param o1 Das erste Object
   * @param o2 Das zweite Object
   * @return 0 wenn gleich, -1 wenn o1 < o2, +1 wenn o1 > o2
   */
  public int compare(DtaMengenEinheit o1, DtaMengenEinheit o2) {
    int result;

    if (!withBucKr) {
      result = o1.pKey.einheit.toCompareString().compareTo(o2.pKey.einheit.toCompareString());
    } else {
      // Unit followed by BUC/KR. BUC/KR only decides when the units are equal.
      result = (o1.pKey.einheit.toCompareString() + o1.pKey.getBucKr()).compareTo(o2.pKey.einheit.toCompareString() + o2.pKey.getBucKr());
    }

    return result;
  }

  /**
   * Erzeugt den Comparator
   *
   * @param withBucKr ob auch nach BUC/KR verglichen wird
   */
  private DtaMengeneinheitComparator(boolean withBucKr) {
    this.withBucKr = withBucKr;
  }

  /**
   * Liefert die Instanz des Comparators
   *
   * @return Instanz
   */
  public static synchronized DtaMengeneinheitComparator getInstance(boolean withBucKr) {
    // Both variants are built together, which is why checking one field is enough.
    if (instanceWithBuckKr == null) {
      instanceWithBuckKr = new DtaMengeneinheitComparator(true);
      instanceWithoutBuckKr = new DtaMengeneinheitComparator(false);
    }

    if (withBucKr) {
      return instanceWithBuckKr;
    } else {
      return instanceWithoutBuckKr;
    }
  }
}
