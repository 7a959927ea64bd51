package de.ixnovo.jGoodies.renderer;

import java.awt.Component;
import java.awt.Font;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.ListModel;

/**
 * Shows a list entry as "key value" (or the value alone when the key is not visible). With
 * isKeyAusgerichtet the keys are padded to the longest key of the list in a fixed-width font so
 * the values line up.
 */
public abstract class BAbstractListCellRenderer<T> extends DefaultListCellRenderer {
    private static final long serialVersionUID = 1L;

    public abstract String getKey(T value);

    public abstract String getValue(T value);

    public boolean isKeyVisible() {
        return true;
    }

    /** Whether the key of this value is shown (default: isKeyVisible()). */
    public boolean isKeyVisible(Object value) {
        return isKeyVisible();
    }

    public boolean isKeyAusgerichtet() {
        return false;
    }

    /** Tool tip of the entry, null for none. */
    public String getToolTipText(Object value) {
        return null;
    }

    @SuppressWarnings("unchecked")
    public String getText(Object value, JList<?> list) {
        if (value == null) return " ";
        T v = (T) value;
        String text = getValue(v) == null ? "" : getValue(v).trim();
        if (!isKeyVisible(value)) return text.isEmpty() ? " " : text;
        String key = getKey(v) == null ? "" : getKey(v).trim();
        if (isKeyAusgerichtet() && list != null) {
            int max = 0;
            ListModel<?> m = list.getModel();
            for (int i = 0; i < m.getSize(); i++) {
                Object o = m.getElementAt(i);
                String k = o == null ? null : getKey((T) o);
                if (k != null) max = Math.max(max, k.trim().length());
            }
            key = String.format("%-" + Math.max(1, max) + "s", key);
        }
        return (key + " " + text).stripTrailing();
    }

    @Override
    public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        Component c = super.getListCellRendererComponent(list, getText(value, list), index, isSelected, cellHasFocus);
        if (isKeyAusgerichtet() && isKeyVisible(value)) c.setFont(new Font(Font.MONOSPACED, Font.PLAIN, list.getFont().getSize()));
        setToolTipText(value == null ? null : getToolTipText(value));
        return c;
    }
}
