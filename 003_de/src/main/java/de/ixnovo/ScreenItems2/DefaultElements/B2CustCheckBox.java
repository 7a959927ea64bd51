/*
 * Shows a check box tied to an optional data item. The box starts from isSet. A click writes the
 * box state back through commitValue and then fires the action, while setSelected changes only the
 * box. Boolean items take the state directly; any other item is read from its text form and
 * written back as "J" or "N".
 */
package de.ixnovo.ScreenItems2.DefaultElements;

import de.ixnovo.DataItems.B2DataElementBooleanItem;
import de.ixnovo.DataItems.B2DataElementItem;
import de.ixnovo.ScreenItems2.B2DialogContext;
import de.ixnovo.ScreenItems2.B2ScreenItem;

import javax.swing.JCheckBox;
import javax.swing.JToggleButton;

/**
 * A check box bound to a data item (a boolean item, or any item holding "J"/"N"), or unbound
 * (setSelected); a click takes the state into the item and raises the action.
 */
public class B2CustCheckBox extends B2ScreenItem {
    private static final long serialVersionUID = 1L;

    /**
     * Null for an unbound box: isSet then gives false and commitValue writes nothing.
     */
    protected final B2DataElementItem item;

    public B2CustCheckBox(int x, int y, int width, int height, B2DataElementItem item, String text, int alignment, B2DialogContext context) {
        super(x, y, width, height, context);
        this.item = item;
        JToggleButton box = createBox(text);
        box.setOpaque(false);
        box.setSelected(isSet(item));
        // commitValue runs before fireAction, so the action sees the item already updated; when
        // locked, the box still toggles and the action still fires, but the item keeps its value.
        box.addActionListener(e -> {
            commitValue();
            fireAction();
        });
        setComponent(box);
    }

    public B2CustCheckBox(int x, int y, int width, int height, String text, int alignment, B2DialogContext context) {
        this(x, y, width, height, null, text, alignment, context);
    }

    /**
     * Hook for the toggle component; a subclass can return another kind of JToggleButton and keep
     * all binding logic.
     */
    protected JToggleButton createBox(String text) {
        return new JCheckBox(text);
    }

    static boolean isSet(B2DataElementItem item) {
        if (item == null) return false;
        if (item instanceof B2DataElementBooleanItem) return ((B2DataElementBooleanItem) item).getContent();
        String s = item.toExternalString().trim();
        // The text is trimmed and compared case-insensitively, except "1", which is compared
        // exactly. Example: "x " becomes "x" and counts as set, while "0", "N" or an empty text
        // count as not set.
        return s.equalsIgnoreCase("J") || s.equals("1") || s.equalsIgnoreCase("true") || s.equalsIgnoreCase("X");
    }

    public boolean isSelected() {
        return ((JToggleButton) myComponent).isSelected();
    }

    /**
     * JToggleButton.setSelected raises no action event, so this neither writes the item nor fires
     * the action; the item changes only on a later commitValue.
     */
    public B2CustCheckBox setSelected(boolean selected) {
        ((JToggleButton) myComponent).setSelected(selected);
        return this;
    }

    @Override
    public void commitValue() {
        if (item == null || locked) return;
        if (item instanceof B2DataElementBooleanItem) ((B2DataElementBooleanItem) item).setContent(isSelected());
        else item.fromExternalString(isSelected() ? "J" : "N");
    }

    @Override
    public B2CustCheckBox defineAction(String actionCode) {
        super.defineAction(actionCode);
        return this;
    }

    @Override
    public B2CustCheckBox defineAction(String actionCode, Object actionObject) {
        super.defineAction(actionCode, actionObject);
        return this;
    }

    @Override
    public B2CustCheckBox sperren(boolean locked) {
        super.sperren(locked);
        return this;
    }

    @Override
    public B2CustCheckBox glueTo(int glue) {
        super.glueTo(glue);
        return this;
    }

    @Override
    public B2CustCheckBox markAsDefaultFocus() {
        super.markAsDefaultFocus();
        return this;
    }
}
