package de.ixnovo.Kai.utils.comparator;

import de.ixnovo.Kai.data.DtaJournal;

import java.util.Comparator;

/**
 * Comparator für Journalisierungseinträge
 *
 */
public class DtaJournalComparator implements Comparator<DtaJournal> {
  private static DtaJournalComparator instance = null;
  
  /**
   * Erzeugt den Comparator
   */
  private DtaJournalComparator() {}
  
  /*
   * 1. Zeitstempel (STRING, ASCII)
   */
  
  /**
   * Vegleicht zwei Journalisierungseinträge auf ihre Schlüssel
   *
   * @param o1 Das erste Object
   * @param o2 Das zweite Object
   * @return 0 wenn gleich, -1 wenn o1 < o2, +1 wenn o1 > o2 (Rückgabe ist reversed!)
   */
  public int compare(DtaJournal o1, DtaJournal o2) {
    // Timestamps are compared as text. Because of the negation, the newest entry comes first.
    int result = o1.pKey.zeitstempel.getContent().compareTo( o2.pKey.zeitstempel.getContent());
    // Negating the result reverses the order. compareTo never returns Integer.MIN_VALUE here, so
    // the negation cannot overflow.
    return -1 * result;
  }
  
  /**
   * Liefert die Instanz des Comparators
   * @return Instanz
   */
  public static synchronized DtaJournalComparator getInstance() {
    if( instance == null ) {
      instance = new DtaJournalComparator();
    }
    return instance;
  }
}
