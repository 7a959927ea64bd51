/*
 * Shows map entries of DtaEtiLay records, keyed by the entry's string key and labelled with the
 * record's trimmed bezeichnung.
 */
package de.ixnovo.Kai.client.gui.renderer;

import de.ixnovo.Kai.data.DtaEtiLay;
import de.ixnovo.jGoodies.renderer.BAbstractListCellRenderer;

import java.util.Map;

public class DtaEtiLayListCellRenderer extends BAbstractListCellRenderer<Map.Entry<String,DtaEtiLay>> {

  /**
   * @see de.ixnovo.jGoodies.renderer.BAbstractListCellRenderer#getKey(java.lang.Object)
   */
  @Override
  public String getKey(Map.Entry<String,DtaEtiLay> value) {
    // The map key, not a field of the record, is the key shown.
    return value.getKey(); // halt.. nicht getValue()
  }

  /**
   * @see de.ixnovo.jGoodies.renderer.BAbstractListCellRenderer#getValue(java.lang.Object)
   */
  @Override
  public String getValue(Map.Entry<String,DtaEtiLay> value) {
    // Reads the record's bezeichnung content and trims it, so a null record or field throws.
    return value.getValue().data.bezeichnung.getContent().trim();
  }

  /**
   * @see de.ixnovo.jGoodies.renderer.BAbstractListCellRenderer#isKeyVisible()
   */
  @Override
  public boolean isKeyVisible() {
    return true;
  }

}
