/*
 * Orders label-type entries so that those whose etityp text starts with "@" go after all others,
 * with natural string order inside each group; getInstance lazily creates one shared instance.
 */
package de.ixnovo.Kai.utils.comparator;

import de.ixnovo.Kai.data.DtaEtiTyp;

import java.util.Comparator;

public class DtaEtiTypComparator implements Comparator<DtaEtiTyp> {
  private static DtaEtiTypComparator instance = null;

  private DtaEtiTypComparator() {
  }

  /*
   * wir wollen, dass die mit @-Zeichen referenzierten Etiketten-Typen ans Listen-Ende wandern
   */
  public int compare(DtaEtiTyp o1, DtaEtiTyp o2) {
    if (o1 == o2) {
      return 0;
    }

    if (o1 == null && o2 != null) {
      return 1;
    }

    if (o1 != null && o2 == null) {
      return -1;
    }

    // Example: "@A" against "B" returns 1, which places "@A" last even though '@' sorts before 'B'
    // as plain text.
    if (o1.pKey.etityp.toString().startsWith("@") && !o2.pKey.etityp.toString().startsWith("@")) {
      return 1;
    }

    if (!o1.pKey.etityp.toString().startsWith("@") && o2.pKey.etityp.toString().startsWith("@")) {
      return -1;
    }

    return o1.pKey.etityp.toString().compareTo(o2.pKey.etityp.toString());
  }

  public static synchronized DtaEtiTypComparator getInstance() {
    if (instance == null) {
      instance = new DtaEtiTypComparator();
    }

    return instance;
  }
}
