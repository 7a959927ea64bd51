/*
 * A button for tight grid cells: it keeps everything B2CustButton sets up, then gives the button
 * thinner margins and a smaller font.
 */
package de.ixnovo.ScreenItems2.DefaultElements;

import de.ixnovo.ScreenItems2.B2DialogContext;

import java.awt.Insets;

/**
 * A small button (open/close marks of list lines).
 */
public class B2CustButtonSmall extends B2CustButton {
    private static final long serialVersionUID = 1L;

    public B2CustButtonSmall(int x, int y, int width, int height, String text, int alignment, int size, B2DialogContext context) {
        super(x, y, width, height, text, alignment, size, context);
        // Replaces the 1,4,1,4 margin set by the parent constructor, so this step must come after
        // super.
        getButton().setMargin(new Insets(0, 1, 0, 1));
        // Derived from the font the button has after setComponent, e.g. 12 pt becomes 10 pt.
        getButton().setFont(getButton().getFont().deriveFont(getButton().getFont().getSize2D() - 2));
    }
}
