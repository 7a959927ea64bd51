/*
 * Shows a list text in a smaller italic font with a grey foreground.
 */
package de.ixnovo.ScreenItems2.DefaultElements;

import de.ixnovo.ScreenItems2.B2DialogContext;
import de.ixnovo.jGoodies.look.LookAndFeel;

import java.awt.Font;

/**
 * A small greyed list text.
 */
public class B2CustPlainText2CSmall extends B2CustPlainText {
    private static final long serialVersionUID = 1L;

    public B2CustPlainText2CSmall(int x, int y, int width, int height, String text, int alignment, B2DialogContext context) {
        super(x, y, width, height, text, alignment, context);
        getLabel().setForeground(java.awt.Color.GRAY);
    }

    @Override
    protected Font font(LookAndFeel laf) {
        // The size comes from the regular default font minus two points, so 12 gives 10; the style
        // stays italic.
        return laf.getDefaultFontItalic().deriveFont(laf.getDefaultFont().getSize2D() - 2);
    }
}
