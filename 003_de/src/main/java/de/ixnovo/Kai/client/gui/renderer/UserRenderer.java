/*
 * Shows User objects in a list, with the user id as the visible key and getName as the text.
 */
package de.ixnovo.Kai.client.gui.renderer;

import de.ixnovo.Kai.pojo.User;
import de.ixnovo.jGoodies.renderer.BAbstractListCellRenderer;

public class UserRenderer extends BAbstractListCellRenderer<User> {

  /**
   * @see de.ixnovo.jGoodies.renderer.BAbstractListCellRenderer#getKey(java.lang.Object)
   */
  @Override
  public String getKey(User value) {
    return value.getUserid();
  }

  /**
   * @see de.ixnovo.jGoodies.renderer.BAbstractListCellRenderer#getValue(java.lang.Object)
   */
  @Override
  public String getValue(User value) {
    return value.getName();
  }

  /**
   * @see de.ixnovo.jGoodies.renderer.BAbstractListCellRenderer#isKeyVisible()
   */
  @Override
  public boolean isKeyVisible() {
    return true;
  }

}
