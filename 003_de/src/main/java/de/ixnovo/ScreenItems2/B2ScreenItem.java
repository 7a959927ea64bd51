package de.ixnovo.ScreenItems2;

import de.ixnovo.jGoodies.look.LookAndFeel;

import java.awt.Component;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

/**
 * An element of a Java-defined screen: it takes the cells (gridX, gridY, gridW x gridH) of its
 * panel's grid, wraps a Swing component (myComponent, bound to a data item for the input
 * elements) and raises its action (defineAction) in its context. sperren locks it, glueTo aligns
 * it in its cells (1 left, 2 right, 4 centre), markAsDefaultFocus / markAsDefaultButton give it
 * the focus or the Enter key when the screen is shown. The setters return the item so that they
 * chain.
 */
public abstract class B2ScreenItem {
    public final int gridX;
    public final int gridY;
    public final int gridW;
    public final int gridH;
    /** The context the item belongs to. */
    protected final B2DialogContext myContext;
    public JComponent myComponent;
    protected String actionCode;
    protected Object actionObject;
    protected boolean locked;
    protected int glue;
    private String name;

    protected B2ScreenItem(int x, int y, int width, int height, B2DialogContext context) {
        this.gridX = x;
        this.gridY = y;
        this.gridW = Math.max(1, width);
        this.gridH = Math.max(1, height);
        this.myContext = context;
    }

    /** Sets the wrapped component. */
    protected void setComponent(JComponent component) {
        myComponent = component;
        component.putClientProperty(B2ScreenItem.class, this);
        LookAndFeel.getInstance().standard(component);
    }

    /** The item a component belongs to, null if none. */
    public static B2ScreenItem of(Component c) {
        return c instanceof JComponent ? (B2ScreenItem) ((JComponent) c).getClientProperty(B2ScreenItem.class) : null;
    }

    public JComponent getComponent() {
        return myComponent;
    }

    public B2DialogContext getContext() {
        return myContext;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
        if (myComponent != null) myComponent.setName(name);
    }

    public B2ScreenItem defineAction(String actionCode) {
        return defineAction(actionCode, null);
    }

    public B2ScreenItem defineAction(String actionCode, Object actionObject) {
        this.actionCode = actionCode;
        this.actionObject = actionObject;
        return this;
    }

    public String getActionCode() {
        return actionCode;
    }

    /** Raises the defined action in the context (nothing if none is defined). */
    protected void fireAction() {
        if (actionCode != null)
            B2ActionQueue.getInstance().addAndExecute(new B2Action(myContext, this, actionCode, actionObject));
    }

    /** Locks (true) or unlocks the item for input. */
    public B2ScreenItem sperren(boolean locked) {
        this.locked = locked;
        if (myComponent != null) myComponent.setEnabled(!locked);
        return this;
    }

    public boolean isGesperrt() {
        return locked;
    }

    public B2ScreenItem glueTo(int glue) {
        this.glue = glue;
        return this;
    }

    public int getGlue() {
        return glue;
    }

    public B2ScreenItem markAsDefaultFocus() {
        if (myComponent != null) SwingUtilities.invokeLater(myComponent::requestFocusInWindow);
        return this;
    }

    public B2ScreenItem markAsDefaultButton() {
        if (myComponent instanceof JButton)
            SwingUtilities.invokeLater(() -> {
                if (myComponent.getRootPane() != null) myComponent.getRootPane().setDefaultButton((JButton) myComponent);
            });
        return this;
    }

    public B2ScreenItem setMnemonic(int key) {
        if (myComponent instanceof AbstractButton) ((AbstractButton) myComponent).setMnemonic(key);
        return this;
    }

    public B2ScreenItem setEnabled(boolean enabled) {
        if (myComponent != null) myComponent.setEnabled(enabled && !locked);
        return this;
    }

    public boolean isEnabled() {
        return myComponent != null && myComponent.isEnabled();
    }

    public B2ScreenItem setVisible(boolean visible) {
        if (myComponent != null) myComponent.setVisible(visible);
        return this;
    }

    public B2ScreenItem setFocusable(boolean focusable) {
        if (myComponent != null) myComponent.setFocusable(focusable);
        return this;
    }

    public B2ScreenItem setToolTipText(String text) {
        if (myComponent != null) myComponent.setToolTipText(text);
        return this;
    }

    public void setBorder(Border border) {
        if (myComponent != null) myComponent.setBorder(border);
    }

    /** Writes the user's input into the bound data item. */
    public void commitValue() {
    }
}
