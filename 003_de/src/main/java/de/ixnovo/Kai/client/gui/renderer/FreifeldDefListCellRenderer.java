/*
 * Shows FreifeldDef objects in a list, with the name passed through B2Convert.fill with width 8 as
 * the visible key and getBezeichnung as the text.
 */
package de.ixnovo.Kai.client.gui.renderer;

import de.ixnovo.Basics.B2Convert;
import de.ixnovo.Kai.pojo.FreifeldDef;
import de.ixnovo.jGoodies.renderer.BAbstractListCellRenderer;

public class FreifeldDefListCellRenderer extends BAbstractListCellRenderer<FreifeldDef> {

  /**
   * @see de.ixnovo.jGoodies.renderer.BAbstractListCellRenderer#getKey(java.lang.Object)
   */
  @Override
  public String getKey(FreifeldDef value) {
    return B2Convert.fill(value.getName(),8);
  }

  /**
   * @see de.ixnovo.jGoodies.renderer.BAbstractListCellRenderer#getValue(java.lang.Object)
   */
  @Override
  public String getValue(FreifeldDef value) {
    return value.getBezeichnung();
  }

  /**
   * @see de.ixnovo.jGoodies.renderer.BAbstractListCellRenderer#isKeyVisible()
   */
  @Override
  public boolean isKeyVisible() {
    return true;
  }

}
