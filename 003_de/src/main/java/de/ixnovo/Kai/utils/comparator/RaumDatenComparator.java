/*
 * Orders room data by one string that joins building, floor and room, so the three fields act as a
 * single combined sort key; getInstance lazily creates one shared instance.
 */
package de.ixnovo.Kai.utils.comparator;

import de.ixnovo.Kai.client.abiUebersicht.RaumDaten;

import java.util.Comparator;

public class RaumDatenComparator implements Comparator<RaumDaten> {
  private static RaumDatenComparator instance = null;

  /**
   * Vergleicht Raumdaten auf ihre Gebaeude/Etage/Raum.
   */
  @SuppressWarnings("NullableProblems")
  public int compare(RaumDaten o1, RaumDaten o2) {

    String s1 = o1.getGebaeude() + o1.getEtage() + o1.getRaum();
    String s2 = o2.getGebaeude() + o2.getEtage() + o2.getRaum();

    return s1.compareTo(s2);
  }

  /**
   * Erzeugt oder liefert die Instanz dieses Comparators
   *
   * @return Instanz
   */
  public static synchronized RaumDatenComparator getInstance() {
    // Because the method is synchronized, two threads calling it at once cannot each create their
    // own instance.
    if (instance == null) {
      instance = new RaumDatenComparator();
    }
    return instance;
  }
}
