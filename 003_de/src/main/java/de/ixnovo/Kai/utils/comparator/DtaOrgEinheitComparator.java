package de.ixnovo.Kai.utils.comparator;

import de.ixnovo.Kai.data.DtaOrgEinheit;

import java.util.Comparator;

/**
 * Comparator für Organisationseinheiten
 */
public class DtaOrgEinheitComparator implements Comparator<DtaOrgEinheit> {
  /**
   * One shared instance per mode, created on the first call.
   */
  private static DtaOrgEinheitComparator instanceWithBuckKr = null;
  private static DtaOrgEinheitComparator instanceWithoutBuckKr = null;
  /*
   * 1. Orgeinheit  (STRING, ASCII)
   * 2. BUC-KR     (STRING, ASCII)
   */

  private boolean withBucKr;

  /**
   * Vegleicht zwei OrgEinheiten auf ihren Schlüssel. Abhängig vom Discriminator wird
   * auch nach BUC/KR verglichen
   *
   * @param o1 Das erste Object
   * @param o2 Das zweite Object
   * @return 0 wenn gleich, -1 wenn o1 < o2, +1 wenn o1 > o2
   */
  public int compare(DtaOrgEinheit o1, DtaOrgEinheit o2) {
    int result;

    if (!withBucKr) {
      result = o1.pKey.orgeinheit.toCompareString().compareTo(o2.pKey.orgeinheit.toCompareString());
    } else {
      // The org unit comes first and BUC/KR is appended as a tie-breaker.
      result = (o1.pKey.orgeinheit.toCompareString() + o1.pKey.getBucKr()).compareTo(o2.pKey.orgeinheit.toCompareString() + o2.pKey.getBucKr());
    }

    return result;
  }

  /**
   * Erzeugt den Comparator
   *
   * @param withBucKr ob auch nach BUC/KR verglichen wird
   */
  private DtaOrgEinheitComparator(boolean withBucKr) {
    this.withBucKr = withBucKr;
  }

  /**
   * Liefert die Instanz des Comparators
   *
   * @return Instanz
   */
  public static synchronized DtaOrgEinheitComparator getInstance(boolean withBucKr) {
    // Both fields are set together in the synchronized block.
    if (instanceWithBuckKr == null) {
      instanceWithBuckKr = new DtaOrgEinheitComparator(true);
      instanceWithoutBuckKr = new DtaOrgEinheitComparator(false);
    }

    if (withBucKr) {
      return instanceWithBuckKr;
    } else {
      return instanceWithoutBuckKr;
    }
  }
}
