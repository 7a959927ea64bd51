/*
 * Shows map entries of DtaEtiTyp records in the same way, with the entry's string key as the
 * visible key and the record's trimmed bezeichnung as the text.
 */
package de.ixnovo.Kai.client.gui.renderer;

import de.ixnovo.Kai.data.DtaEtiTyp;
import de.ixnovo.jGoodies.renderer.BAbstractListCellRenderer;

import java.util.Map;

public class DtaEtiTypListCellRenderer extends BAbstractListCellRenderer<Map.Entry<String,DtaEtiTyp>> {

  /**
   * @see de.ixnovo.jGoodies.renderer.BAbstractListCellRenderer#getKey(java.lang.Object)
   */
  @Override
  public String getKey(Map.Entry<String,DtaEtiTyp> value) {
    return value.getKey();
  }

  /**
   * @see de.ixnovo.jGoodies.renderer.BAbstractListCellRenderer#getValue(java.lang.Object)
   */
  @Override
  public String getValue(Map.Entry<String,DtaEtiTyp> value) {
    // Trimming drops the padding of the stored field; a null record throws here.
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
