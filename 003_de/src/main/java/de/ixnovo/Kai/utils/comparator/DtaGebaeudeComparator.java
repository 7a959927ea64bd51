package de.ixnovo.Kai.utils.comparator;

import de.ixnovo.Kai.data.DtaGebaeude;

import java.util.Comparator;

/**
 * Comparator für Gebäudeeinträge
 */
public class DtaGebaeudeComparator implements Comparator<DtaGebaeude> {
  /**
   * One shared instance per mode, both created on the first request.
   */
  private static DtaGebaeudeComparator instanceWithBuckKr = null;
  private static DtaGebaeudeComparator instanceWithoutBuckKr = null;
  
  /*
   * 1. Gebäudenummer (STRING, ASCII)
   * 2. BUC-KR (STRING, ASCII)
   */

  private boolean withBucKr;

  /**
   * Vegleicht zwei Gebäude auf ihren Schlüssel. Abhängig vom Discriminator wird
   * auch nach BUC/KR verglichen
   *
   * @param o1 Das erste Object
   * @param o2 Das zweite Object
   * @return 0 wenn gleich, -1 wenn o1 < o2, +1 wenn o1 > o2
   */
  public int compare(DtaGebaeude o1, DtaGebaeude o2) {
    int result;

    if( !withBucKr ) {
      result = (o1.pKey.gebaeude.toCompareString()).compareTo(o2.pKey.gebaeude.toCompareString());
    }
    else {
      // BUC/KR is appended to the building key, so it only splits equal building numbers.
      result = (o1.pKey.gebaeude.toCompareString() + o1.pKey.getBucKr()).compareTo(o2.pKey.gebaeude.toCompareString() + o2.pKey.getBucKr());
    }

    return result;
  }

  /**
   * Erzeugt den Comparator
   *
   * @param withBucKr ob auch nach BUC/KR verglichen wird
   */
  private DtaGebaeudeComparator( boolean withBucKr ) {
    this.withBucKr = withBucKr;
  }

  /**
   * Liefert die Instanz des Comparators
   *
   * @return Instanz
   */
  public static synchronized DtaGebaeudeComparator getInstance( boolean withBucKr ) {
    // Both variants are set in the same step, so checking one field is enough.
    if (instanceWithBuckKr == null) {
      instanceWithBuckKr = new DtaGebaeudeComparator(true);
      instanceWithoutBuckKr = new DtaGebaeudeComparator(false);
    }
    
    if( withBucKr ) return instanceWithBuckKr;
    else return instanceWithoutBuckKr;
  }
}
