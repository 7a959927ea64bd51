/*
 * Shows a text in a bold italic default font with a grey foreground.
 */
package de.ixnovo.ScreenItems2.DefaultElements;

import de.ixnovo.ScreenItems2.B2DialogContext;
import de.ixnovo.jGoodies.look.LookAndFeel;

import java.awt.Font;

/**
 * A bold greyed text.
 */
public class B2CustPlainText3C extends B2CustPlainText {
    private static final long serialVersionUID = 1L;

    public B2CustPlainText3C(int x, int y, int width, int height, String text, int alignment, B2DialogContext context) {
        super(x, y, width, height, text, alignment, context);
        getLabel().setForeground(java.awt.Color.GRAY);
    }

    @Override
    protected Font font(LookAndFeel laf) {
        // Both style flags are combined into one bitmask, so size and family stay those of the
        // default font.
        return laf.getDefaultFont().deriveFont(Font.BOLD | Font.ITALIC);
    }
}
