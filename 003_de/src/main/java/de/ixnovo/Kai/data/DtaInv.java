/*
 * Pairs the inventory key with its data and derives a display text from the name and the
 * description.
 */
package de.ixnovo.Kai.data;

import de.ixnovo.DataItems.B3DataGroupItem;
import de.ixnovo.Kai.Methods;

public class DtaInv extends B3DataGroupItem {

  public DtaInvPKey pKey = new DtaInvPKey();
  public DtaInvData data = new DtaInvData();

  public DtaInv() {
    super();
    registerItems();
  }

  /**
   * Returns bez untrimmed when the trimmed description is empty or Methods.isInTemplateRange
   * rejects the number. Otherwise it returns the trimmed bez, a space, and the first description
   * line cut to 50 characters; for example bez "Tisch" with beschreib "Eiche\nRaum 3" gives "Tisch
   * Eiche".
   */
  public String toString() {
    String bes = data.beschreib.toString().trim();

    if (bes.isEmpty() || !Methods.isInTemplateRange(pKey.nummer.toString())) {
      return data.bez.toString();
    }

    StringBuilder sb = new StringBuilder();

    sb.append(data.bez.toString().trim());

    String[] s = bes.split("\\n", -1);

    if (s.length > 0) {
      if (s[0].length() > 50) {
        s[0] = s[0].substring(0, 50);
      }
      sb.append(" " + s[0]);
    }

    return sb.toString();
  }

}
