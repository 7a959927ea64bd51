/*
 * Shows Buchungskreis objects in a list, with getBuckr as the visible key and getBezeichnung as
 * the text.
 */
package de.ixnovo.Kai.client.gui.renderer;

import de.ixnovo.Kai.pojo.Buchungskreis;
import de.ixnovo.jGoodies.renderer.BAbstractListCellRenderer;

public class BuckrRenderer extends BAbstractListCellRenderer<Buchungskreis> {

  /**
   * @see de.ixnovo.jGoodies.renderer.BAbstractListCellRenderer#getKey(java.lang.Object)
   */
  @Override
  public String getKey(Buchungskreis value) {
    return value.getBuckr();
  }

  /**
   * @see de.ixnovo.jGoodies.renderer.BAbstractListCellRenderer#getValue(java.lang.Object)
   */
  @Override
  public String getValue(Buchungskreis value) {
    return value.getBezeichnung();
  }

  /**
   * @see de.ixnovo.jGoodies.renderer.BAbstractListCellRenderer#isKeyVisible()
   */
  @Override
  public boolean isKeyVisible() {
    return true;
  }
  
  /**
   * Keys are aligned as well as visible, as in MandantRenderer and KaiListCellRenderer.
   */
  @Override
  public boolean isKeyAusgerichtet() {
    return true;
  }

}
