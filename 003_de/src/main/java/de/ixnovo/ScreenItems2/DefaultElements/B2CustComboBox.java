/*
 * Shows a drop-down whose entries pair a key with a display text, and keeps a data item's external
 * form equal to the chosen key. Each fuellen sets filling, clears the box and adds one entry per
 * value or map pair. select() then picks the entry matching the item's current value and clears
 * filling. While filling is set the action listener neither commits nor fires, so only a user
 * change writes the selected key into the item and raises the action.
 */
package de.ixnovo.ScreenItems2.DefaultElements;

import de.ixnovo.DataItems.B2DataElementItem;
import de.ixnovo.ScreenItems2.B2DialogContext;
import de.ixnovo.ScreenItems2.B2JComboBox;
import de.ixnovo.ScreenItems2.B2ScreenItem;
import de.ixnovo.jGoodies.look.LookAndFeel;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Map;

/**
 * A selection bound to a data item: the item holds the key of the chosen entry. fuellen fills
 * it from texts (key = text) or from a map (key -> value; shown as "key text" or, with showKey
 * false, the text, where the text of a data record is its data.bezeichnung). A change takes the
 * key into the item and raises the action.
 */
public class B2CustComboBox extends B2ScreenItem {
    private static final long serialVersionUID = 1L;

    private final B2DataElementItem item;
    /**
     * Set by each fuellen before the box is changed and cleared by select(), so events raised
     * while entries are removed and added neither write the item nor fire the action.
     */
    private boolean filling;

    public B2CustComboBox(int x, int y, int width, int height, boolean italic, B2DataElementItem item, int alignment, B2DialogContext context) {
        super(x, y, width, height, context);
        this.item = item;
        B2JComboBox box = new B2JComboBox();
        box.addActionListener(e -> {
            if (filling) return;
            commitValue();
            fireAction();
        });
        setComponent(box);
        if (italic) box.setFont(LookAndFeel.getInstance().getDefaultFontItalic());
    }

    public B2CustComboBox(int x, int y, int width, int height, B2DataElementItem item, int alignment, B2DialogContext context) {
        this(x, y, width, height, false, item, alignment, context);
    }

    public B2JComboBox getComboBox() {
        return (B2JComboBox) myComponent;
    }

    public B2CustComboBox fuellen(String[] texts) {
        return fuellen(texts, true);
    }

    public B2CustComboBox fuellen(String[] texts, boolean showKey) {
        // The array is viewed as a list and filled exactly as a collection.
        return fuellen(java.util.Arrays.asList(texts), showKey);
    }

    public B2CustComboBox fuellen(Collection<?> texts) {
        return fuellen(texts, true);
    }

    public B2CustComboBox fuellen(Collection<?> texts, boolean showKey) {
        filling = true;
        getComboBox().removeAllItems();
        // Each value becomes both key and text through String.valueOf, so a null value gives the
        // key and text "null".
        for (Object t : texts) getComboBox().addItem(new B2JComboBox.Entry(String.valueOf(t), String.valueOf(t)));
        select();
        return this;
    }

    /** Fills from a String[], a collection or a map (see the typed forms). */
    public B2CustComboBox fuellen(Object values, boolean showKey) {
        // A map is checked first; a String[] matches Object[]; any other value, null included,
        // ends in an empty list, which clears the box.
        if (values instanceof Map) return fuellen((Map<?, ?>) values, showKey);
        if (values instanceof Collection) return fuellen((Collection<?>) values, showKey);
        if (values instanceof Object[]) return fuellen(java.util.Arrays.asList((Object[]) values), showKey);
        return fuellen(java.util.List.of(), showKey);
    }

    public B2CustComboBox fuellen(Map<?, ?> entries) {
        return fuellen(entries, true);
    }

    public B2CustComboBox fuellen(Map<?, ?> entries, boolean showKey) {
        filling = true;
        getComboBox().removeAllItems();
        for (Map.Entry<?, ?> e : entries.entrySet()) {
            String key = String.valueOf(e.getKey());
            String text = text(e.getValue());
            // Example: key "01 " with value "Lager" shows "01 Lager" with showKey and "Lager"
            // without; a value with no text shows the untrimmed key "01 ".
            getComboBox().addItem(new B2JComboBox.Entry(key, text == null ? key : showKey ? key.trim() + " " + text : text));
        }
        select();
        return this;
    }

    /** Text of a map value: a text as it is, a data record's data.bezeichnung, else null. */
    private static String text(Object v) {
        if (v == null) return null;
        if (v instanceof String) return ((String) v).trim();
        try {
            // getField finds only public fields, inherited ones included. A missing field, a null
            // data or a failing access all end in the catch and give null, so the entry shows its
            // key.
            Field f = v.getClass().getField("data");
            Object data = f.get(v);
            Object b = data.getClass().getField("bezeichnung").get(data);
            return b == null ? null : b.toString().trim();
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }

    private void select() {
        // The selection is cleared only when the item's value matches no key, the box has entries
        // and that value is blank; a non-blank unmatched value, such as "07" with no entry "07",
        // leaves the selection as it stands.
        if (item != null && !getComboBox().selectKey(item.toExternalString()) && getComboBox().getItemCount() > 0 && item.toExternalString().trim().isEmpty())
            getComboBox().setSelectedIndex(-1);
        // Cleared even when the item is null, so the listener works again after every fill.
        filling = false;
    }

    @Override
    public void commitValue() {
        // With no entry selected, for instance after select() cleared the selection for a blank
        // item, the item keeps its value.
        if (item != null && !locked && getComboBox().getSelectedKey() != null) item.fromExternalString(getComboBox().getSelectedKey());
    }

    /**
     * These overrides only narrow the return type so that calls can be chained on the combo box.
     */
    @Override
    public B2CustComboBox defineAction(String actionCode) {
        super.defineAction(actionCode);
        return this;
    }

    @Override
    public B2CustComboBox defineAction(String actionCode, Object actionObject) {
        super.defineAction(actionCode, actionObject);
        return this;
    }

    @Override
    public B2CustComboBox sperren(boolean locked) {
        super.sperren(locked);
        return this;
    }

    @Override
    public B2CustComboBox glueTo(int glue) {
        super.glueTo(glue);
        return this;
    }

    @Override
    public B2CustComboBox markAsDefaultFocus() {
        super.markAsDefaultFocus();
        return this;
    }
}
