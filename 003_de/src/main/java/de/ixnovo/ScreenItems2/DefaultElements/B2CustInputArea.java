/*
 * Shows a multi-line, word-wrapping text area in a scroll pane, filled from a data item's external
 * form with trailing blanks stripped. commitValue writes the whole text back, line breaks
 * included, while the area is editable and unlocked. sperren switches the area's editability.
 */
package de.ixnovo.ScreenItems2.DefaultElements;

import de.ixnovo.DataItems.B2DataElementItem;
import de.ixnovo.ScreenItems2.B2DialogContext;
import de.ixnovo.ScreenItems2.B2ScreenItem;
import de.ixnovo.jGoodies.look.LookAndFeel;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * A multi-line input bound to a data item, lines rows high.
 */
public class B2CustInputArea extends B2ScreenItem {
    private static final long serialVersionUID = 1L;

    private final B2DataElementItem item;
    /**
     * Kept as a field because myComponent is the scroll pane, not the area.
     */
    private final JTextArea area;

    public B2CustInputArea(int x, int y, int width, int height, int lines, boolean italic, B2DataElementItem item, int alignment, int size, B2DialogContext context) {
        super(x, y, width, height, context);
        this.item = item;
        // At least one row even for lines of 0 or below; leading blanks are kept, unlike the
        // one-line field, which trims.
        area = new JTextArea(item == null ? "" : item.toExternalString().stripTrailing(), Math.max(1, lines), 20);
        area.setLineWrap(true);
        area.setWrapStyleWord(true);
        LookAndFeel.getInstance().standard(area);
        if (italic) area.setFont(LookAndFeel.getInstance().getDefaultFontItalic());
        setComponent(new JScrollPane(area));
    }

    public B2CustInputArea(int x, int y, int width, int height, int lines, B2DataElementItem item, int alignment, int size, B2DialogContext context) {
        this(x, y, width, height, lines, false, item, alignment, size, context);
    }

    @Override
    public void commitValue() {
        if (item != null && area.isEditable() && !locked) item.fromExternalString(area.getText());
    }

    @Override
    public B2CustInputArea sperren(boolean locked) {
        super.sperren(locked);
        // Unlocking makes the area editable again, and the styling is reapplied after the change.
        area.setEditable(!locked);
        LookAndFeel.getInstance().standard(area);
        return this;
    }

    @Override
    public B2CustInputArea defineAction(String actionCode) {
        super.defineAction(actionCode);
        return this;
    }
}
