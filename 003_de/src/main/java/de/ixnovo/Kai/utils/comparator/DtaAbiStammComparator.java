package de.ixnovo.Kai.utils.comparator;

import de.ixnovo.Kai.data.DtaAbiStamm;

import java.util.Comparator;

public class DtaAbiStammComparator implements Comparator<DtaAbiStamm> {
  /*
   * Sortierkriterien
   * -------------------------------------------
   * 1. Abi-Nummer (STRING, größtes zuerst)
   * 2. Haushalt   (STRING, kleinstes zuerst)
   */

  private static DtaAbiStammComparator instance = new DtaAbiStammComparator();

  /**
   * Vergleicht zwei DtaAbiStamm-Objekte
   *
   * @param o1 ein DtaAbiStamm
   * @param o2 ein weiteres DtaAbiStamm
   * @return 0=gleich, -1=o1>o2, 1=o2>o1
   */
  public int compare(DtaAbiStamm o1, DtaAbiStamm o2) {
    // The arguments are swapped here so that the larger Abi number sorts first.
    int result = o2.pKey.abinummer.toString().compareTo(o1.pKey.abinummer.toString()); // Kriterium 1
    if (result == 0) {
      // The Haushalt comparison is not swapped, so it runs ascending and only breaks ties on the
      // Abi number.
      result = o1.pKey.manHH.haushalt.toString().compareTo(o2.pKey.manHH.haushalt.toString()); // Kriterium 2
    }

    return result;
  }

  /**
   * Liefert eine Instanz der Comparators
   *
   * @return Instanz
   */
  public static synchronized DtaAbiStammComparator getInstance() {
    // A synchronized null check keeps this path consistent with the other comparators, although
    // the field is already set when the class loads.
    if (instance == null) {
      instance = new DtaAbiStammComparator();
    }
    return instance;
  }
}
