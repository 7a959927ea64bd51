/*
 * A list line drawn in the table-header colour while unselected, and in the usual selection colour
 * when selected.
 */
package de.ixnovo.ScreenItems2.DefaultElements;

import de.ixnovo.ScreenItems2.B2DialogContext;
import de.ixnovo.jGoodies.look.LookAndFeel;

import java.awt.Color;

/**
 * A group head line inside a list (header colour).
 */
public class B2CustScrollHeadZeilePanel extends B2CustScrollZeilePanel {
    private static final long serialVersionUID = 1L;

    public B2CustScrollHeadZeilePanel(int x, int y, int width, int height, int[] rows, int[] columns, boolean shaded, Object item, B2DialogContext context) {
        super(x, y, width, height, rows, columns, shaded, item, context);
    }

    @Override
    protected Color lineBackground() {
        // The base constructor already calls this through paintState, while isSelected is still
        // false, so a new group head starts in the header colour.
        return isSelected() ? super.lineBackground() : LookAndFeel.getInstance().getDefaultTableHeaderBackground();
    }
}
