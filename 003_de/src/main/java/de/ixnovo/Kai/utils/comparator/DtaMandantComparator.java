package de.ixnovo.Kai.utils.comparator;

import de.ixnovo.Kai.data.DtaMandant;

import java.util.Comparator;

/**
 * Comparator für Mandanten
 *
 */
public class DtaMandantComparator implements Comparator<DtaMandant> {
  private static DtaMandantComparator instance = null;
  
  /**
   * Erzeugt den Comparator
   */
  private DtaMandantComparator() {}
  
  /*
   * 1. Mandant  (STRING, ASCII)
   * 2. Haushalt (STRING, ASCII)
   */
  
  /**
   * Vegleicht zwei Mandanten auf ihre Schlüssel
   *
   * @param o1 Das erste Object
   * @param o2 Das zweite Object
   * @return 0 wenn gleich, -1 wenn o1 < o2, +1 wenn o1 > o2
   */
  public int compare(DtaMandant o1, DtaMandant o2) {
    // Client and Haushalt are joined into one key, so the client decides first, followed by the
    // Haushalt.
    return
      (o1.pKey.mandant.getContent() + o1.pKey.haushalt.getContent()).compareTo(
      (o2.pKey.mandant.getContent() + o2.pKey.haushalt.getContent()));
    
  }
  
  /**
   * Liefert die Instanz des Comparators
   * @return Instanz
   */
  public static synchronized DtaMandantComparator getInstance() {
    // Lazy singleton under the class lock.
    if( instance == null ) {
      instance = new DtaMandantComparator();
    }
    return instance;
  }
}
