package de.ixnovo.ScreenItems2.DefaultElements;

import de.ixnovo.ScreenItems2.B2DialogContext;

import javax.swing.BorderFactory;

/**
 * A framed sub-panel with a caption (an inner dialog of a screen).
 */
public class B2CustJifPanel extends B2CustSubPanel {
    private static final long serialVersionUID = 1L;

    public B2CustJifPanel(int x, int y, int width, int height, int[] rows, int[] columns, String caption, B2DialogContext context) {
        super(x, y, width, height, rows, columns, context);
        setBorder(BorderFactory.createTitledBorder(caption == null ? "" : caption));
    }
}
