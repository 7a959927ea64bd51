package de.ixnovo.ScreenItems2.DefaultElements;

import de.ixnovo.ScreenItems2.B2DialogContext;

/**
 * The content of one tab of a B2CustTabbedPanel.
 */
public class B2CustTabbedElement extends B2CustSubPanel {
    private static final long serialVersionUID = 1L;

    public B2CustTabbedElement(int[] rows, int[] columns, B2DialogContext context) {
        super(0, 0, 1, 1, rows, columns, context);
    }
}
