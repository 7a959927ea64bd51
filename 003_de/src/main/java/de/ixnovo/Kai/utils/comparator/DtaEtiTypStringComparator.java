package de.ixnovo.Kai.utils.comparator;

import java.util.Comparator;

/**
 * Comparator for String-Objects as String-contents of Etityp data item
 */
public class DtaEtiTypStringComparator implements Comparator<String> {
  private static DtaEtiTypStringComparator instance = null;

  private DtaEtiTypStringComparator() {
  }

  /*
   * wir wollen, dass die mit @-Zeichen referenzierten Etiketten-Typen ans Listen-Ende wandern
   */
  public int compare(String o1, String o2) {
    // If exactly one string starts with "@", that one is ordered after the other. This
    // pushes "@" entries to the end.
    if (o1.startsWith("@") || o2.startsWith("@")) {
      int i = (o1.startsWith("@") ? 1 : 0) - (o2.startsWith("@") ? 1 : 0);
      if (i != 0) {
        // e.g. "@x" against "A" gives i=1 and returns 1.
        return i;
      }
    }

    return o1.compareTo(o2);
  }

  public static synchronized DtaEtiTypStringComparator getInstance() {
    if (instance == null) {
      instance = new DtaEtiTypStringComparator();
    }

    return instance;
  }
}
