package de.ixnovo.ScreenItems2.DefaultElements;

import de.ixnovo.ScreenItems2.B2DialogContext;
import de.ixnovo.jGoodies.look.LookAndFeel;

/**
 * The main panel of a Java-defined context: a grid filling the window.
 */
public class B2CustMainPanel extends B2CustSubPanel {
    private static final long serialVersionUID = 1L;

    public B2CustMainPanel(int[] rows, int[] columns, B2DialogContext context) {
        super(0, 0, 1, 1, rows, columns, context);
        getPanel().setOpaque(true);
        getPanel().setBackground(LookAndFeel.getInstance().getDefaultBackground());
    }
}
