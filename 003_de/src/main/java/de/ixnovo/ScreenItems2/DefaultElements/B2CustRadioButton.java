package de.ixnovo.ScreenItems2.DefaultElements;

import de.ixnovo.DataItems.B2DataElementItem;
import de.ixnovo.ScreenItems2.B2DialogContext;

import javax.swing.JRadioButton;
import javax.swing.JToggleButton;

/**
 * A radio button bound to a data item (one of a choice whose controller clears the others).
 */
public class B2CustRadioButton extends B2CustCheckBox {
    private static final long serialVersionUID = 1L;

    public B2CustRadioButton(int x, int y, int width, int height, B2DataElementItem item, String text, int alignment, B2DialogContext context) {
        super(x, y, width, height, item, text, alignment, context);
    }

    @Override
    protected JToggleButton createBox(String text) {
        return new JRadioButton(text);
    }
}
