package de.ixnovo.ScreenItems2.DefaultElements;

import de.ixnovo.ScreenItems2.B2DialogContext;
import de.ixnovo.jGoodies.look.LookAndFeel;

/**
 * The head line of a list (column titles), in the table-header colour.
 */
public class B2CustScrollKopfPanel extends B2CustSubPanel {
    private static final long serialVersionUID = 1L;

    public B2CustScrollKopfPanel(int x, int y, int width, int height, int[] rows, int[] columns, B2DialogContext context) {
        super(x, y, width, height, rows, columns, context);
        getPanel().setOpaque(true);
        getPanel().setBackground(LookAndFeel.getInstance().getDefaultTableHeaderBackground());
    }
}
