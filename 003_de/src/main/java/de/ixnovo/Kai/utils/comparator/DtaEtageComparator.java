package de.ixnovo.Kai.utils.comparator;

import de.ixnovo.Kai.data.DtaEtage;

import java.util.Comparator;

/**
 * Comparator für Etageneinträge
 */
public class DtaEtageComparator implements Comparator<DtaEtage> {
  private static DtaEtageComparator instanceWithBuckKr = null;
  private static DtaEtageComparator instanceWithoutBuckKr = null;

  /*
   * 1. Gebäudenummer (STRING, ASCII)
   * 2. Etage (STRING, ASCII)
   * 3. BUC-KR (STRING, ASCII)
   */

  private boolean withBucKr;

  /**
   * Vegleicht zwei DtaEtage auf ihren Schlüssel. Abhängig vom Discriminator wird
   * auch nach BUC/KR verglichen
   *
   * @param o1 Das erste Object
   * @param o2 Das zweite Object
   * @return 0 wenn gleich, -1 wenn o1 < o2, +1 wenn o1 > o2
   */
  public int compare(DtaEtage o1, DtaEtage o2) {
    int result;

    if (!withBucKr) {
      // Building number and floor are joined before comparing, so the building string decides
      // first. This assumes toCompareString yields comparable lengths.
      result = (o1.pKey.gebaeudeKey.gebaeude.toCompareString() + o1.pKey.etage.toCompareString()).compareTo(o2.pKey.gebaeudeKey.gebaeude.toCompareString() + o2.pKey.etage.toCompareString());
    } else {
      // BUC/KR is appended after building and floor and only matters when both of those are equal.
      result = (o1.pKey.gebaeudeKey.gebaeude.toCompareString() + o1.pKey.etage.toCompareString() + o1.pKey.getBucKr()).compareTo(o2.pKey.gebaeudeKey.gebaeude.toCompareString() + o2.pKey.etage.toCompareString() + o2.pKey.getBucKr());
    }

    return result;
  }

  /**
   * Erzeugt den Comparator
   *
   * @param withBucKr ob auch nach BUC/KR verglichen wird
   */
  private DtaEtageComparator(boolean withBucKr) {
    this.withBucKr = withBucKr;
  }

  /**
   * Liefert die Instanz des Comparators
   *
   * @return Instanz
   */
  public static synchronized DtaEtageComparator getInstance(boolean withBucKr) {
    // Both variants are built on the first call. Checking one field is enough because they are
    // always set together.
    if (instanceWithBuckKr == null) {
      instanceWithBuckKr = new DtaEtageComparator(true);
      instanceWithoutBuckKr = new DtaEtageComparator(false);
    }

    if (withBucKr) {
      return instanceWithBuckKr;
    } else {
      return instanceWithoutBuckKr;
    }
  }
}
