package de.ixnovo.Kai.utils.comparator;

import de.ixnovo.Kai.data.DtaInv;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Serializable, so that sorted collections holding this comparator can be serialized.
 */
public class DtaInvGebaeudeEtageRaumComparator implements Comparator<DtaInv>, Serializable {
  private static final long serialVersionUID = 1L;

  private static DtaInvGebaeudeEtageRaumComparator instance = null;

  /**
   * Erzeugt den Comparator
   */
  private DtaInvGebaeudeEtageRaumComparator() {
  }

  /**
   * Vergleicht zwei Inventory-Einträge anhand von Gebäude, Etage, Raum und Nummer.
   *
   * @param inv0 Erster Vergleichspartner
   * @param inv1 Zweiter Vergleichspartner
   * @return -1, 0, 1, Sortierung (siehe compareTo)
   */
  public int compare(DtaInv inv0, DtaInv inv1) {
    // The key is building, floor, room and number joined without separators. Field lengths from
    // getContent therefore affect where one part ends.
    String key1 = inv0.data.gebaeude.getContent() + inv0.data.etage.getContent() + inv0.data.raum.getContent() + inv0.pKey.nummer.toString();
    String key2 = inv1.data.gebaeude.getContent() + inv1.data.etage.getContent() + inv1.data.raum.getContent() + inv1.pKey.nummer.toString();

    return key1.compareTo(key2);
  }

  /**
   * Liefert die Instanz des Comparators
   *
   * @return Instanz
   */
  public static synchronized DtaInvGebaeudeEtageRaumComparator getInstance() {
    // Lazy singleton, created once under synchronized.
    if (instance == null) {
      instance = new DtaInvGebaeudeEtageRaumComparator();
    }
    return instance;
  }
}
