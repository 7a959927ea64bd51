package de.ixnovo.Kai.utils.comparator;

import de.ixnovo.Kai.data.DtaInv;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Serializable, so collections sorted with it can be serialized along with it.
 */
public class InvComparator implements Comparator<DtaInv>, Serializable {
  private static final long serialVersionUID = 1L;

  public InvComparator() {
  }

  /**
   * Vergleicht zwei Inventory-Einträge anhand der Inventarnummer.
   *
   * @param inv0 Erster Vergleichspartner
   * @param inv1 Zweiter Vergleichspartner
   * @return -1, 0, 1, Sortierung (siehe compareTo)
   */
  public int compare(DtaInv inv0, DtaInv inv1) {
    // Orders by the compare form of the inventory number, ascending.
    return inv0.pKey.nummer.toCompareString().compareTo(inv1.pKey.nummer.toCompareString());
  }
}
