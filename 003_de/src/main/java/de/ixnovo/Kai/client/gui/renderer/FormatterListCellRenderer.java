/*
 * Renders each list entry, which must be a formatter class name, as the name of the formatter that
 * InvNumFormatterFactory creates for that class, with no key shown.
 */
package de.ixnovo.Kai.client.gui.renderer;

import de.ixnovo.Kai.formatter.InvNumFormatterFactory;
import de.ixnovo.jGoodies.renderer.BAbstractListCellRenderer;

import java.awt.Component;

import javax.swing.JList;

public class FormatterListCellRenderer extends BAbstractListCellRenderer<String> {
  
  /**
   * @see javax.swing.ListCellRenderer#getListCellRendererComponent(javax.swing.JList, java.lang.Object, int, boolean, boolean)
   */
  @Override
  public Component getListCellRendererComponent(JList<?> list, Object value, int index,
      boolean isSelected, boolean cellHasFocus) {
    // The cast throws for any value that is not a String, and getValue builds a new formatter each
    // time the cell is drawn.
    String s = getValue((String)value);
    setText(s);
    // Hands over the display name rather than the raw class name, so the superclass draws the
    // formatter's name.
    return super.getListCellRendererComponent(list, s, index, isSelected, cellHasFocus);

  }

  /**
   * @see de.ixnovo.jGoodies.renderer.BAbstractListCellRenderer#getKey(java.lang.Object)
   */
  @Override
  public String getKey(String value) {
    // These entries have no separate key.
    return null;
  }

  /**
   * @see de.ixnovo.jGoodies.renderer.BAbstractListCellRenderer#getValue(java.lang.Object)
   */
  @Override
  public String getValue(String value) {
    // Creates the formatter from its class name on each render.
    return InvNumFormatterFactory.getFormatterByClassName(value).getName();
  }

  /**
   * @see de.ixnovo.jGoodies.renderer.BAbstractListCellRenderer#isKeyVisible()
   */
  @Override
  public boolean isKeyVisible() {
    // Together with the null key, this keeps only the formatter name visible.
    return false;
  }

}
