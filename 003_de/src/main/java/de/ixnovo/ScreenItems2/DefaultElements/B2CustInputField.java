/*
 * Shows a one-line text field started from a data item's trimmed external form. Enter only fires
 * the action. The item is written back by commitValue, and only while the field is editable,
 * enabled and unlocked. When it is named, the field checks the context's error component names and
 * turns light red if its name is listed.
 */
package de.ixnovo.ScreenItems2.DefaultElements;

import de.ixnovo.DataItems.B2DataElementItem;
import de.ixnovo.ScreenItems2.B2DialogContext;
import de.ixnovo.ScreenItems2.B2ScreenItem;
import de.ixnovo.jGoodies.look.LookAndFeel;

import java.awt.Color;

import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * An input field bound to a data item (its external form); Enter raises the action. alignment:
 * 1 left, 2 right, 3 centre. An italic field shows a value taken from a template. A field whose
 * item is in the context's error list is shown in the error colour.
 */
public class B2CustInputField extends B2ScreenItem {
    private static final long serialVersionUID = 1L;

    /**
     * May be null; the field then starts empty and commitValue writes nothing.
     */
    protected final B2DataElementItem item;

    public B2CustInputField(int x, int y, int width, int height, boolean italic, B2DataElementItem item, int alignment, int size, B2DialogContext context) {
        super(x, y, width, height, context);
        this.item = item;
        JTextField field = new JTextField(item == null ? "" : item.toExternalString().trim());
        // Any alignment other than 2 or 3, including 0 or 1, gives left alignment.
        field.setHorizontalAlignment(alignment == 2 ? SwingConstants.RIGHT : alignment == 3 ? SwingConstants.CENTER : SwingConstants.LEFT);
        // Enter does not commit; a caller that needs the typed text in the item calls commitValue.
        field.addActionListener(e -> fireAction());
        setComponent(field);
        if (italic) field.setFont(LookAndFeel.getInstance().getDefaultFontItalic());
    }

    public B2CustInputField(int x, int y, int width, int height, B2DataElementItem item, int alignment, int size, B2DialogContext context) {
        this(x, y, width, height, false, item, alignment, size, context);
    }

    public JTextField getField() {
        return (JTextField) myComponent;
    }

    public B2CustInputField setEditable(boolean editable) {
        getField().setEditable(editable);
        // Styling is reapplied after the change of editable state.
        LookAndFeel.getInstance().standard(getField());
        return this;
    }

    @Override
    public void setName(String name) {
        super.setName(name);
        // super.setName runs first. The check is made at each setName, so the mark depends on the
        // error list at naming time, and nothing here removes it.
        if (myContext != null && myContext.getErrorComponentNames().contains(name)) markError();
    }

    /** Shows the field in the error colour. */
    public void markError() {
        // A fixed light red background replaces the field's background until something sets it
        // again.
        getField().setBackground(new Color(255, 200, 200));
    }

    @Override
    public void commitValue() {
        if (item != null && getField().isEditable() && getField().isEnabled() && !locked) item.fromExternalString(getField().getText());
    }

    @Override
    public B2CustInputField sperren(boolean locked) {
        super.sperren(locked);
        // Editability stays as it was set; the lock reaches commitValue through locked.
        LookAndFeel.getInstance().standard(getField());
        return this;
    }

    @Override
    public B2CustInputField defineAction(String actionCode) {
        super.defineAction(actionCode);
        return this;
    }

    @Override
    public B2CustInputField defineAction(String actionCode, Object actionObject) {
        super.defineAction(actionCode, actionObject);
        return this;
    }


    @Override
    public B2CustInputField glueTo(int glue) {
        super.glueTo(glue);
        return this;
    }

    @Override
    public B2CustInputField markAsDefaultFocus() {
        super.markAsDefaultFocus();
        return this;
    }
}
