/*
 * Shows a JSeparator placed at x, y across width cells and always one cell high; it binds no data
 * item.
 */
package de.ixnovo.ScreenItems2.DefaultElements;

import de.ixnovo.ScreenItems2.B2DialogContext;
import de.ixnovo.ScreenItems2.B2ScreenItem;

import javax.swing.JSeparator;

/**
 * A horizontal line over width cells.
 */
public class B2CustHorizontalLine extends B2ScreenItem {
    private static final long serialVersionUID = 1L;

    public B2CustHorizontalLine(int x, int y, int width, B2DialogContext context) {
        super(x, y, width, 1, context);
        setComponent(new JSeparator());
    }
}
