/*
 * Shows map entries from an integer level to its label in a list, with the number as a visible key
 * beside the text.
 */
package de.ixnovo.Kai.client.gui.renderer;

import de.ixnovo.jGoodies.renderer.BAbstractListCellRenderer;

import java.util.Map;

public class BerechtigungsstufenRenderer extends BAbstractListCellRenderer<Map.Entry<Integer, String>> {

  /**
   * @see de.ixnovo.jGoodies.renderer.BAbstractListCellRenderer#getKey(java.lang.Object)
   */
  @Override
  public String getKey(Map.Entry<Integer, String> value) {
    // Turns the Integer key into text; a null key gives the string "null".
    return "" + String.valueOf(value.getKey());
  }

  /**
   * @see de.ixnovo.jGoodies.renderer.BAbstractListCellRenderer#getValue(java.lang.Object)
   */
  @Override
  public String getValue(Map.Entry<Integer, String> value) {
    return value.getValue();
  }

  /**
   * @see de.ixnovo.jGoodies.renderer.BAbstractListCellRenderer#isKeyVisible()
   */
  @Override
  public boolean isKeyVisible() {
    return true;
  }

}
