/*
 * Shows a list text in the look-and-feel default font, the same font the base text uses, with no
 * other change.
 */
package de.ixnovo.ScreenItems2.DefaultElements;

import de.ixnovo.ScreenItems2.B2DialogContext;
import de.ixnovo.jGoodies.look.LookAndFeel;

import java.awt.Font;

/**
 * A list text.
 */
public class B2CustPlainText2 extends B2CustPlainText {
    private static final long serialVersionUID = 1L;

    public B2CustPlainText2(int x, int y, int width, int height, String text, int alignment, B2DialogContext context) {
        super(x, y, width, height, text, alignment, context);
    }

    @Override
    protected Font font(LookAndFeel laf) {
        // Called by the base constructor before this class's own constructor body runs.
        return laf.getDefaultFont();
    }
}
