/*
 * Adds nothing to the check box: the constructor passes every argument to the base, so binding,
 * commit and action work the same.
 */
package de.ixnovo.ScreenItems2.DefaultElements;

import de.ixnovo.DataItems.B2DataElementItem;
import de.ixnovo.ScreenItems2.B2DialogContext;

/**
 * A check box of a list line.
 */
public class B2CustCheckBox2 extends B2CustCheckBox {
    private static final long serialVersionUID = 1L;

    public B2CustCheckBox2(int x, int y, int width, int height, B2DataElementItem item, String text, int alignment, B2DialogContext context) {
        super(x, y, width, height, item, text, alignment, context);
    }
}
