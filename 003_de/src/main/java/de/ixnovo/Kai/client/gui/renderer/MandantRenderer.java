/*
 * Shows Mandant objects in a list, with getMandant as the visible, aligned key and getBezeichnung
 * as the text.
 */
package de.ixnovo.Kai.client.gui.renderer;

import de.ixnovo.Kai.pojo.Mandant;
import de.ixnovo.jGoodies.renderer.BAbstractListCellRenderer;

public class MandantRenderer extends BAbstractListCellRenderer<Mandant> {

  /**
   * @see de.ixnovo.jGoodies.renderer.BAbstractListCellRenderer#getKey(java.lang.Object)
   */
  @Override
  public String getKey(Mandant value) {
    return value.getMandant();
  }

  /**
   * @see de.ixnovo.jGoodies.renderer.BAbstractListCellRenderer#getValue(java.lang.Object)
   */
  @Override
  public String getValue(Mandant value) {
    return value.getBezeichnung();
  }

  /**
   * @see de.ixnovo.jGoodies.renderer.BAbstractListCellRenderer#isKeyVisible()
   */
  @Override
  public boolean isKeyVisible() {
    return true;
  }
  
  @Override
  public boolean isKeyAusgerichtet() {
    return true;
  }

}
