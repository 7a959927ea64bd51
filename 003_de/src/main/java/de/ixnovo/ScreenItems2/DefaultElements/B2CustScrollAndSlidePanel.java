package de.ixnovo.ScreenItems2.DefaultElements;

import de.ixnovo.DataItems.B2DataItem;
import de.ixnovo.ScreenItems2.B2DialogContext;
import de.ixnovo.ScreenItems2.B2ScreenItem;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.Scrollable;

/**
 * A scrolling list of lines (B2CustScrollZeilePanel, one per data item, in the order of their
 * grid row). At least setRows lines of space are shown. Lines are selected by clicking (with Ctrl
 * several); the selection is read with getAllSelectedItems / getFirstSelectedItem and set with
 * setSelectedItem.
 */
public class B2CustScrollAndSlidePanel extends B2CustSubPanel {
    private static final long serialVersionUID = 1L;

    private final Lines lines = new Lines();
    private final JScrollPane scroll;
    private int minRows;
    private final int linesPerItem;

    public B2CustScrollAndSlidePanel(int x, int y, int width, int height, int[] rows, int[] columns, int visibleLines, int linesPerItem, B2DialogContext context) {
        super(x, y, width, height, rows, columns, context);
        this.minRows = visibleLines;
        this.linesPerItem = Math.max(1, linesPerItem);
        getPanel().setLayout(new BorderLayout());
        scroll = new JScrollPane(lines);
        scroll.getViewport().setOpaque(false);
        scroll.setOpaque(false);
        scroll.getVerticalScrollBar().setUnitIncrement(16);
        getPanel().add(scroll, BorderLayout.CENTER);
    }

    @Override
    public <T extends B2ScreenItem> T registerItem(String name, T item) {
        item.setName(name);
        getItems().put(name, item);
        lines.add(item.myComponent);
        return item;
    }

    /** Scroll step of the list in pixels. */
    public void setUnitIncrement(int pixels) {
        scroll.getVerticalScrollBar().setUnitIncrement(pixels);
    }

    /** Context ID of the line marks: the set of marked items in the context's hash. */
    public String childrenContextID;

    /** The marks (selection) are kept in the context's hash under the ID. */
    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public B2CustScrollAndSlidePanel setContextID(String contextID) {
        super.setContextID(contextID);
        childrenContextID = contextID;
        java.util.Set marked = (java.util.Set) myContext.hash.computeIfAbsent(contextID, k -> new java.util.HashSet<>());
        for (B2CustScrollZeilePanel z : zeilen()) if (z.getItem() != null && marked.contains(z.getItem())) z.setSelected(true);
        return this;
    }

    /** Marks again the lines the context keeps for this list (under its context ID, else its class name). */
    public void applyContextInfos() {
        setContextID(childrenContextID != null ? childrenContextID : getClass().getName());
    }

    /** The number of lines the list shows at least. */
    public void setRows(int rows) {
        this.minRows = rows;
    }

    private List<B2CustScrollZeilePanel> zeilen() {
        List<B2CustScrollZeilePanel> l = new ArrayList<>();
        for (Component c : lines.getComponents())
            if (B2ScreenItem.of(c) instanceof B2CustScrollZeilePanel) l.add((B2CustScrollZeilePanel) B2ScreenItem.of(c));
        l.sort((a, b) -> Integer.compare(a.gridY, b.gridY));
        return l;
    }

    /** Number of selected lines. */
    public int countMarked() {
        int n = 0;
        for (B2CustScrollZeilePanel z : zeilen()) if (z.isSelected()) n++;
        return n;
    }

    /** The items of the selected lines, in list order. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public Vector getAllSelectedItems() {
        Vector v = new Vector();
        for (B2CustScrollZeilePanel z : zeilen()) if (z.isSelected() && z.getItem() != null) v.add(z.getItem());
        return v;
    }

    /** The item of the first selected line; with unselect the line is unselected. Null if none. */
    public B2DataItem getFirstSelectedItem(boolean unselect) {
        for (B2CustScrollZeilePanel z : zeilen())
            if (z.isSelected()) {
                if (unselect) z.setSelected(false);
                return z.getItem() instanceof B2DataItem ? (B2DataItem) z.getItem() : null;
            }
        return null;
    }

    /** Selects only the line of the item (none for null); returns the item. */
    public B2DataItem setSelectedItem(B2DataItem item) {
        for (B2CustScrollZeilePanel z : zeilen()) z.setSelected(item != null && item.equals(z.getItem()));
        return item;
    }

    /** A click on a line: it becomes the selection (with Ctrl it is toggled in the selection). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    void lineClicked(B2CustScrollZeilePanel line, boolean add) {
        if (add) line.setSelected(!line.isSelected());
        else for (B2CustScrollZeilePanel z : zeilen()) z.setSelected(z == line);
        if (childrenContextID != null) {
            java.util.Set marked = (java.util.Set) myContext.hash.computeIfAbsent(childrenContextID, k -> new java.util.HashSet<>());
            marked.clear();
            marked.addAll(getAllSelectedItems());
        }
    }

    /** The list: the lines one below the other, as wide as the view. */
    private class Lines extends JPanel implements Scrollable {
        private static final long serialVersionUID = 1L;

        Lines() {
            setOpaque(false);
            setLayout(new LayoutManager() {
                @Override
                public void addLayoutComponent(String name, Component comp) {
                }

                @Override
                public void removeLayoutComponent(Component comp) {
                }

                @Override
                public Dimension preferredLayoutSize(Container parent) {
                    int h = 0, w = 0, lineH = 24 * linesPerItem;
                    for (Component c : parent.getComponents()) {
                        Dimension d = c.getPreferredSize();
                        h += d.height;
                        w = Math.max(w, d.width);
                        lineH = d.height;
                    }
                    int n = parent.getComponentCount();
                    return new Dimension(w, Math.max(h, h + (minRows - n) * lineH));
                }

                @Override
                public Dimension minimumLayoutSize(Container parent) {
                    return new Dimension(0, 0);
                }

                @Override
                public void layoutContainer(Container parent) {
                    int y = 0;
                    List<Component> l = new ArrayList<>(List.of(parent.getComponents()));
                    l.sort((a, b) -> Integer.compare(B2ScreenItem.of(a) == null ? 0 : B2ScreenItem.of(a).gridY, B2ScreenItem.of(b) == null ? 0 : B2ScreenItem.of(b).gridY));
                    for (Component c : l) {
                        int h = c.getPreferredSize().height;
                        c.setBounds(0, y, parent.getWidth(), h);
                        y += h;
                    }
                }
            });
        }

        @Override
        public Dimension getPreferredScrollableViewportSize() {
            return getPreferredSize();
        }

        @Override
        public int getScrollableUnitIncrement(java.awt.Rectangle r, int o, int d) {
            return 16;
        }

        @Override
        public int getScrollableBlockIncrement(java.awt.Rectangle r, int o, int d) {
            return r.height;
        }

        @Override
        public boolean getScrollableTracksViewportWidth() {
            return true;
        }

        @Override
        public boolean getScrollableTracksViewportHeight() {
            return false;
        }
    }
}
