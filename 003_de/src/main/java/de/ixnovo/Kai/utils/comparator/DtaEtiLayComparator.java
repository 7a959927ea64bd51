/*
 * Orders label layouts through one shared comparator instance, comparing the label type first and
 * the layout name only on a tie, both with the same "@"-aware string rule.
 */
package de.ixnovo.Kai.utils.comparator;

import de.ixnovo.Kai.data.DtaEtiLay;

import java.util.Comparator;

/**
 * Sorts label layouts by label type and layout name, like DtaEtiTypComparator: names starting
 * with "@" after the others, null after every layout.
 */
public class DtaEtiLayComparator implements Comparator<DtaEtiLay> {
  private static DtaEtiLayComparator instance = null;

  private DtaEtiLayComparator() {
  }

  public int compare(DtaEtiLay o1, DtaEtiLay o2) {
    // Identity check first, so two nulls or the same layout compare equal.
    if (o1 == o2) {
      return 0;
    }
    if (o1 == null) {
      return 1;
    }
    if (o2 == null) {
      return -1;
    }
    // The pKey fields must be non-null; their toString texts are compared.
    int result = compare(o1.pKey.etiTypPKey.etityp.toString(), o2.pKey.etiTypPKey.etityp.toString());
    return result != 0 ? result : compare(o1.pKey.etilay.toString(), o2.pKey.etilay.toString());
  }

  private static int compare(String s1, String s2) {
    if (s1.startsWith("@") != s2.startsWith("@")) {
      return s1.startsWith("@") ? 1 : -1;
    }
    return s1.compareTo(s2);
  }

  /**
   * Lazy, synchronized creation of the single shared instance.
   */
  public static synchronized DtaEtiLayComparator getInstance() {
    if (instance == null) {
      instance = new DtaEtiLayComparator();
    }
    return instance;
  }
}
