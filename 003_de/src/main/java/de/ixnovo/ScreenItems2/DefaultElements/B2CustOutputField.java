/*
 * Shows a data item or a plain text in an input field that is made not editable. Its inherited
 * commitValue therefore writes nothing back unless setEditable(true) is called later.
 */
package de.ixnovo.ScreenItems2.DefaultElements;

import de.ixnovo.DataItems.B2DataElementItem;
import de.ixnovo.ScreenItems2.B2DialogContext;

/**
 * A read-only field showing a data item.
 */
public class B2CustOutputField extends B2CustInputField {
    private static final long serialVersionUID = 1L;

    public B2CustOutputField(int x, int y, int width, int height, boolean italic, B2DataElementItem item, int alignment, int size, B2DialogContext context) {
        super(x, y, width, height, italic, item, alignment, size, context);
        setEditable(false);
    }

    public B2CustOutputField(int x, int y, int width, int height, B2DataElementItem item, int alignment, int size, B2DialogContext context) {
        this(x, y, width, height, false, item, alignment, size, context);
    }

    /** Shows a text. */
    public B2CustOutputField(int x, int y, int width, int height, boolean italic, String text, int alignment, int size, B2DialogContext context) {
        // The text is wrapped in a new string item, so a plain text takes the same path as a bound
        // item.
        this(x, y, width, height, italic, textItem(text), alignment, size, context);
    }

    public B2CustOutputField(int x, int y, int width, int height, String text, int alignment, int size, B2DialogContext context) {
        this(x, y, width, height, false, textItem(text), alignment, size, context);
    }

    private static B2DataElementItem textItem(String text) {
        String t = text == null ? "" : text;
        // The length is the text length but at least 1, so a null or empty text gives a
        // one-character item, while "Summe" gives length 5.
        de.ixnovo.DataItems.B2DataElementStringItem item = new de.ixnovo.DataItems.B2DataElementStringItem(Math.max(1, t.length()));
        item.setContent(t);
        return item;
    }
}
