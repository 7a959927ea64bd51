package de.ixnovo.ScreenItems2.DefaultElements;

import de.ixnovo.ScreenItems2.B2DialogContext;
import de.ixnovo.ScreenItems2.B2ScreenItem;
import de.ixnovo.jGoodies.look.LookAndFeel;

import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * A text on a screen. alignment: 1 left, 2 right, 3 centre. The numbered variants are the list
 * texts (2), bold texts (3) and their greyed forms (C) for items of other company codes.
 */
public class B2CustPlainText extends B2ScreenItem {
    private static final long serialVersionUID = 1L;

    public B2CustPlainText(int x, int y, int width, int height, String text, int alignment, B2DialogContext context) {
        super(x, y, width, height, context);
        JLabel label = new JLabel(text == null ? "" : text);
        label.setHorizontalAlignment(alignment == 2 ? SwingConstants.RIGHT : alignment == 3 ? SwingConstants.CENTER : SwingConstants.LEFT);
        setComponent(label);
        label.setFont(font(LookAndFeel.getInstance()));
    }

    /** The font of the variant. */
    protected Font font(LookAndFeel laf) {
        return laf.getDefaultFont();
    }

    public JLabel getLabel() {
        return (JLabel) myComponent;
    }

    public String getText() {
        return getLabel().getText();
    }

    public void setText(String text) {
        getLabel().setText(text);
    }

    @Override
    public B2CustPlainText glueTo(int glue) {
        super.glueTo(glue);
        return this;
    }
}
