package de.ixnovo.ScreenItems2.DefaultElements;

import de.ixnovo.ScreenItems2.B2DialogContext;

/**
 * The list part of a screen: a B2CustScrollAndSlidePanel showing visibleLines lines.
 */
public class B2CustScrollPanel extends B2CustScrollAndSlidePanel {
    private static final long serialVersionUID = 1L;

    public B2CustScrollPanel(int x, int y, int width, int height, int[] rows, int[] columns, int visibleLines, int linesPerItem, B2DialogContext context) {
        super(x, y, width, height, rows, columns, visibleLines, linesPerItem, context);
    }
}
