package de.ixnovo.ScreenItems2.DefaultElements;

import de.ixnovo.ScreenItems2.B2DialogContext;
import de.ixnovo.ScreenItems2.B2ScreenItem;
import de.ixnovo.jGoodies.look.LookAndFeel;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/**
 * The main panel of a window (B2DialogWindow.setMainPanel): the window shows its contexts in it.
 */
public class B2CustPanelAll extends B2ScreenItem {
    private static final long serialVersionUID = 1L;

    public B2CustPanelAll(B2DialogContext context) {
        super(0, 0, 1, 1, context);
        JPanel panel = new JPanel(new BorderLayout());
        panel.setBackground(LookAndFeel.getInstance().getDefaultBackground());
        setComponent(panel);
    }
}
