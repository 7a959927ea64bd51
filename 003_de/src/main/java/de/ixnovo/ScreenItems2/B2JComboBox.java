package de.ixnovo.ScreenItems2;

import javax.swing.JComboBox;

/**
 * The combo box of B2CustComboBox: entries are key/text pairs, the key is what the bound item
 * holds.
 */
public class B2JComboBox extends JComboBox<B2JComboBox.Entry> {
    private static final long serialVersionUID = 1L;

    /** One entry: the key stored in the item and the text shown. */
    public static class Entry {
        public final String key;
        public final String text;

        public Entry(String key, String text) {
            this.key = key;
            this.text = text;
        }

        @Override
        public String toString() {
            return text;
        }
    }

    /** Selects the entry with the key (trimmed comparison); false if there is none. */
    public boolean selectKey(String key) {
        String k = key == null ? "" : key.trim();
        for (int i = 0; i < getItemCount(); i++)
            if (getItemAt(i).key.trim().equals(k)) {
                setSelectedIndex(i);
                return true;
            }
        return false;
    }

    public String getSelectedKey() {
        Entry e = (Entry) getSelectedItem();
        return e == null ? null : e.key;
    }
}
