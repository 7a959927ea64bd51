package de.ixnovo.Kai.utils.comparator;

import de.ixnovo.Kai.data.DtaRaumListe;

import java.util.Comparator;

/**
 * Comparator für Ganginformation
 */
public class DtaRaumListeComparator implements Comparator<DtaRaumListe> {
  private static DtaRaumListeComparator instance = null;

  /**
   * Vegleicht zwei RaumListen auf ihre Keys
   *
   * @param o1 Das erste Object
   * @param o2 Das zweite Object
   * @return 0 wenn gleich, -1 wenn o1 < o2, +1 wenn o1 > o2
   */
  public int compare(DtaRaumListe o1, DtaRaumListe o2) {
    // Orders by Abi number, then aisle number, then status, all joined into one compare string.
    return (o1.pKey.gangkey.abikey.abinummer.toCompareString() + o1.pKey.gangkey.gangnr.toCompareString() + o1.data.status.toCompareString()).compareTo(
        (o2.pKey.gangkey.abikey.abinummer.toCompareString() + o2.pKey.gangkey.gangnr.toCompareString() + o2.data.status.toCompareString()));
  }

  /**
   * Liefert die Instanz des Comparators
   *
   * @return Instanz
   */
  public static synchronized DtaRaumListeComparator getInstance() {
    // Lazy singleton under the class lock.
    if (instance == null) {
      instance = new DtaRaumListeComparator();
    }
    return instance;
  }
}
