package de.ixnovo.Kai.utils.comparator;

import de.ixnovo.Kai.data.DtaAnlTab;

import java.util.Comparator;

/**
 * Comparator für Anlagentabelleneinträge
 */
public class DtaAnlTabComparator implements Comparator<DtaAnlTab> {
  /**
   * Both variants are created together on the first call and then shared, so each mode exists only
   * once.
   */
  private static DtaAnlTabComparator instanceWithBuckKr = null;
  private static DtaAnlTabComparator instanceWithoutBuckKr = null;

  private boolean withBucKr;

  /**
   * Vegleicht zwei AnlTabs auf ihren Tabellennamen. Abhängig vom Discriminator wird
   * auch nach BUC/KR verglichen
   *
   * @param o1 Das erste Object
   * @param o2 Das zweite Object
   * @return 0 wenn gleich, -1 wenn o1 < o2, +1 wenn o1 > o2
   */
  public int compare(DtaAnlTab o1, DtaAnlTab o2) {
    int result;
    if (!withBucKr) {
      result = o1.pKey.tabname.toCompareString().compareTo(o2.pKey.tabname.toCompareString());
    } else {
      // The key is the table name followed directly by BUC/KR. The table-name part therefore
      // decides first, and BUC/KR only separates equal names.
      result = (o1.pKey.tabname.toCompareString() + o1.pKey.getBucKr()).compareTo(o2.pKey.tabname.toCompareString() + o2.pKey.getBucKr());
    }
    return result;
  }

  /**
   * Erzeugt den Comparator
   *
   * @param withBucKr ob auch nach BUC/KR verglichen wird
   */
  private DtaAnlTabComparator(boolean withBucKr) {
    this.withBucKr = withBucKr;
  }

  /**
   * Liefert die Instanz des Comparators
   *
   * @return Instanz
   */
  public static synchronized DtaAnlTabComparator getInstance(boolean withBucKr) {
    // Only one field is checked because both fields are always assigned together inside this
    // synchronized block.
    if (instanceWithBuckKr == null) {
      instanceWithBuckKr = new DtaAnlTabComparator(true);
      instanceWithoutBuckKr = new DtaAnlTabComparator(false);
    }

    if (withBucKr) {
      return instanceWithBuckKr;
    } else {
      return instanceWithoutBuckKr;
    }
  }
}
