/*
 * General list renderer for any value. Key, text, key visibility and tooltip all come from the
 * shared DefaultStringConverter singleton. A Map.Entry is unwrapped first, so only its value is
 * converted and the entry's own key is never shown. Keys are aligned in every case.
 */
package de.ixnovo.Kai.client.gui.renderer;

import de.ixnovo.Kai.shared.stringConverter.DefaultStringConverter;
import de.ixnovo.jGoodies.renderer.BAbstractListCellRenderer;

import java.util.Map;

/**
 * {@link javax.swing.ListCellRenderer} für eine Auswahlliste.
 * Dieser Renderer ist so allgemein, dass er immer verwendet werden kann.
 * 
 *
 */
public class KaiListCellRenderer extends BAbstractListCellRenderer<Object> {

  /**
   * @see de.ixnovo.jGoodies.renderer.BAbstractListCellRenderer#getKey(java.lang.Object)
   */
  @Override
  public String getKey(Object value) {
    // A null value and an instance of exactly java.lang.Object, not a subclass, yield no key
    // without asking the converter.
    if (value == null)
      return null;
    if (value.getClass() == Object.class)
      return null;
    
    // For entries, the key comes from the entry's value, not from Map.Entry.getKey.
    if (value instanceof Map.Entry) {
      return DefaultStringConverter.getInstance().getKey(((Map.Entry<?,?>)value).getValue());
    }
    return DefaultStringConverter.getInstance().getKey(value);
  }

  /**
   * @see de.ixnovo.jGoodies.renderer.BAbstractListCellRenderer#getValue(java.lang.Object)
   */
  @Override
  public String getValue(Object value) {
    // Unlike getKey, there is no null check here, so null goes straight to the converter.
    if (value instanceof Map.Entry) {
      return DefaultStringConverter.getInstance().getText(((Map.Entry<?,?>)value).getValue());
    }
    return DefaultStringConverter.getInstance().getText(value);
  }

  /**
   * @see de.ixnovo.jGoodies.renderer.BAbstractListCellRenderer#isKeyVisible(java.lang.Object)
   */
  @Override
  public boolean isKeyVisible(Object value) {
    // Overrides the per-value form, so key visibility can differ from row to row, as the converter
    // decides for each value.
    if (value instanceof Map.Entry) {
      return DefaultStringConverter.getInstance().isKeyVisible(((Map.Entry<?,?>)value).getValue());
    }
    return DefaultStringConverter.getInstance().isKeyVisible(value);
  }

  /**
   * @see de.ixnovo.jGoodies.renderer.BAbstractListCellRenderer#getToolTipText(java.lang.Object)
   */
  @Override
  public String getToolTipText(Object value) {
    // Tooltips follow the same unwrapping rule as the key and text.
    if (value instanceof Map.Entry) {
      return DefaultStringConverter.getInstance().getToolTipText(((Map.Entry<?,?>)value).getValue());
    }
    return DefaultStringConverter.getInstance().getToolTipText(value);
  }

  /**
   * @see de.ixnovo.jGoodies.renderer.BAbstractListCellRenderer#isKeyAusgerichtet()
   */
  @Override
  public boolean isKeyAusgerichtet() {
    return true;
  }

}
