package de.ixnovo.Kai.utils.comparator;

import de.ixnovo.Kai.client.abiUebersicht.RaumDaten;
import de.ixnovo.Kai.data.DtaGangPKey;
import de.ixnovo.Kai.data.DtaRaumListe;

import java.util.Comparator;

/**
 * Comparator für Ganginformation
 */
public class RaumDatenDialogComparator implements Comparator<Object> {
  /**
   * Accepts Object so that RaumDaten and DtaRaumListe can be sorted in the same list.
   */
  private static RaumDatenDialogComparator instance = null;

  /**
   * Vegleicht zwei Raumdaten- oder RaumListen-Einträge auf die Reihenfolge
   * Gebäude/Etage/Raum/AbiNummer/Gangnummer.
   *
   * @param o1 Erster Vergleichskandidat
   * @param o2 Zweiter Vergleichskandidat
   * @return 0 wenn gleich, -1 wenn o1 < o2, +1 wenn o1 > o2
   */
  public int compare(Object o1, Object o2) {
    // Both sides are reduced to one compare string and ordered as plain text.
    return getCompareString(o1).compareTo(getCompareString(o2));
  }

  private String getCompareString(Object o) {
    StringBuffer sb = new StringBuffer();

    // A RaumDaten uses its building, floor and room, followed by the Abi and aisle values of a
    // newly created DtaGangPKey.
    if (o instanceof RaumDaten) {
      RaumDaten r = (RaumDaten) o;
      sb.append(r.getGebaeude());
      sb.append(r.getEtage());
      sb.append(r.getRaum());
      DtaGangPKey gangKey = new DtaGangPKey();
      sb.append(gangKey.abikey.abinummer.toExternalString());
      sb.append(gangKey.gangnr.toExternalString());
    } else if (o instanceof DtaRaumListe) {
      DtaRaumListe r = (DtaRaumListe) o;
      sb.append(r.pKey.gebaeude.toExternalString());
      sb.append(r.pKey.etage.toExternalString());
      sb.append(r.pKey.raum.toExternalString());
      sb.append(r.pKey.gangkey.abikey.abinummer.toExternalString());
      sb.append(r.pKey.gangkey.gangnr.toExternalString());
    }

    // Any other type, or null, produces "", which sorts before every non-empty string.
    return sb.toString();
  }

  /**
   * Liefert die Instanz des Comparators
   *
   * @return Instanz
   */
  public static synchronized RaumDatenDialogComparator getInstance() {
    if (instance == null) {
      instance = new RaumDatenDialogComparator();
    }
    return instance;
  }
}
