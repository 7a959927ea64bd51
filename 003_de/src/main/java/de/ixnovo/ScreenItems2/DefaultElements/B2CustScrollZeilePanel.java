/*
 * Builds one clickable, colour-coded line of a list. The constructor paints the first background.
 * A mouse listener then walks up the Swing parents to the enclosing B2CustScrollAndSlidePanel,
 * tells it which line was clicked and whether Ctrl was held, and raises the line's action.
 * setSelected repaints through lineBackground, which subclasses override to change the unselected
 * colour.
 */
package de.ixnovo.ScreenItems2.DefaultElements;

import de.ixnovo.ScreenItems2.B2DialogContext;
import de.ixnovo.ScreenItems2.B2ScreenItem;
import de.ixnovo.jGoodies.look.LookAndFeel;

import java.awt.Color;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * One line of a list, showing one item. Alternate lines are shaded; a selected line has the
 * selection colour. A click selects the line and raises its action with the item as action
 * object.
 */
public class B2CustScrollZeilePanel extends B2CustSubPanel {
    private static final long serialVersionUID = 1L;

    private final Object item;
    private boolean selected;
    private final boolean shaded;

    public B2CustScrollZeilePanel(int x, int y, int width, int height, int[] rows, int[] columns, boolean shaded, Object item, B2DialogContext context) {
        super(x, y, width, height, rows, columns, context);
        this.item = item;
        this.shaded = shaded;
        getPanel().setOpaque(true);
        // This runs inside the constructor, so a subclass's overriding lineBackground runs before
        // that subclass's own fields are set. The overrides shown use only isSelected.
        paintState();
        getPanel().addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                java.awt.Container p = getPanel().getParent();
                while (p != null && !(B2ScreenItem.of(p) instanceof B2CustScrollAndSlidePanel)) p = p.getParent();
                if (p != null) ((B2CustScrollAndSlidePanel) B2ScreenItem.of(p)).lineClicked(B2CustScrollZeilePanel.this, e.isControlDown());
                fireAction();
            }
        });
    }

    public B2CustScrollZeilePanel(int x, int y, int width, int height, int[] rows, int[] columns, B2DialogContext context) {
        this(x, y, width, height, rows, columns, false, null, context);
    }

    @Override
    protected void fireAction() {
        // The line's item becomes the action object only when an action code is set and no action
        // object was given, so a preset action object is kept.
        if (actionCode != null && actionObject == null) actionObject = item;
        super.fireAction();
    }

    public Object getItem() {
        return item;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
        paintState();
    }

    protected Color lineBackground() {
        LookAndFeel laf = LookAndFeel.getInstance();
        // Selected comes first and overrides shading. Otherwise shaded lines get a darker default
        // background and unshaded lines the text background.
        return selected ? laf.getDefaultTableSelectionBackground() : shaded ? laf.getDefaultBackground().darker() : laf.getDefaultTextBackground();
    }

    private void paintState() {
        getPanel().setBackground(lineBackground());
        getPanel().repaint();
    }
}
