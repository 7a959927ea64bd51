/*
 * Wraps a JButton as a grid screen item. A click calls fireAction, which queues and executes the
 * item's defined action in its context, or does nothing if no action is defined. The overrides
 * below only narrow the return type, so chained setters keep B2CustButton.
 */
package de.ixnovo.ScreenItems2.DefaultElements;

import de.ixnovo.ScreenItems2.B2DialogContext;
import de.ixnovo.ScreenItems2.B2ScreenItem;

import java.awt.Insets;

import javax.swing.JButton;

/**
 * A button raising its action.
 */
public class B2CustButton extends B2ScreenItem {
    private static final long serialVersionUID = 1L;

    public B2CustButton(int x, int y, int width, int height, String text, int alignment, int size, B2DialogContext context) {
        super(x, y, width, height, context);
        JButton button = new JButton(text);
        button.setMargin(new Insets(1, 4, 1, 4));
        // The action code is read when the click happens, not here, so a defineAction call made
        // after construction still takes effect.
        button.addActionListener(e -> fireAction());
        setComponent(button);
    }

    public JButton getButton() {
        return (JButton) myComponent;
    }

    /**
     * Returning B2CustButton keeps a chain like defineAction(code).markAsDefaultButton() typed as
     * this class.
     */
    @Override
    public B2CustButton defineAction(String actionCode) {
        super.defineAction(actionCode);
        return this;
    }

    @Override
    public B2CustButton defineAction(String actionCode, Object actionObject) {
        super.defineAction(actionCode, actionObject);
        return this;
    }

    @Override
    public B2CustButton sperren(boolean locked) {
        super.sperren(locked);
        return this;
    }

    @Override
    public B2CustButton glueTo(int glue) {
        super.glueTo(glue);
        return this;
    }

    @Override
    public B2CustButton markAsDefaultFocus() {
        super.markAsDefaultFocus();
        return this;
    }

    @Override
    public B2CustButton markAsDefaultButton() {
        super.markAsDefaultButton();
        return this;
    }
}
