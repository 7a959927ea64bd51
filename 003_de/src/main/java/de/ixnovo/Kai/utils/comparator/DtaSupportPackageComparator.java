package de.ixnovo.Kai.utils.comparator;

import de.ixnovo.Kai.data.DtaSupportPackage;

import java.util.Comparator;

/**
 * Comparator für Support-Pakete
 */
public class DtaSupportPackageComparator implements Comparator<DtaSupportPackage> {
  private static DtaSupportPackageComparator instance = null;

  /**
   * Erzeugt den Comparator
   */
  private DtaSupportPackageComparator() {
  }

  /*
   * 1. Datum      (STRING, DESC)
   * 2. Uhrzeit    (STRING, DESC)
   * 3. mandant    (STRING, ASC )
   * 4. haushalt   (STRING, ASC )
   * 5. userid     (STRING, ASC )
   * 6. resourceid (STRING, ASC )
   * 7. version    (STRING, ASC )
   * 8. Dateiname  (STRING, ASC )
   */

  /**
   * Vegleicht zwei Support-Pakete auf ihre Keys
   *
   * @param o1 Das erste Object
   * @param o2 Das zweite Object
   * @return 0 wenn gleich, -1 wenn o1 < o2, +1 wenn o1 > o2
   */
  public int compare(DtaSupportPackage o1, DtaSupportPackage o2) {
    int result = 0;

    // Arguments are swapped so that the newest date comes first.
    result = o2.datum.toCompareString().compareTo(o1.datum.toCompareString());                     // Kriterium 1
    if (result == 0) {
      // Time is also swapped, so later times sort first within the same date.
      result = o2.uhrzeit.toCompareString().compareTo(o1.uhrzeit.toCompareString());               // Kriterium 2
      if (result == 0) {
        // From client onwards, the criteria are compared ascending with o1 before o2.
        result = o1.manHH.mandant.getContent().compareTo(o2.manHH.mandant.getContent());           // Kriterium 3
        if (result == 0) {
          result = o1.manHH.haushalt.getContent().compareTo(o2.manHH.haushalt.getContent());       // Kriterium 4
          if (result == 0) {
            result = o1.userPKey.userid.getContent().compareTo(o2.userPKey.userid.getContent());   // Kriterium 5
            if (result == 0) {
              result = o1.resourceid.getContent().compareTo(o2.resourceid.getContent());           // Kriterium 6
              if (result == 0) {
                result = o1.version.getContent().compareTo(o2.version.getContent());               // Kriterium 7
                if (result == 0) {
                  result = o1.dateiname.getContent().compareTo(o2.dateiname.getContent());         // Kriterium 8
                }
              }
            }
          }
        }
      }
    }

    return result;
  }

  /**
   * Liefert die Instanz des Comparators
   *
   * @return Instanz
   */
  public static synchronized DtaSupportPackageComparator getInstance() {
    // Lazy singleton under synchronized.
    if (instance == null) {
      instance = new DtaSupportPackageComparator();
    }
    return instance;
  }
}
