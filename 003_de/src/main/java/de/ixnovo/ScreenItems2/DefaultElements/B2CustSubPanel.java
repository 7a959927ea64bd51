package de.ixnovo.ScreenItems2.DefaultElements;

import de.ixnovo.ScreenItems2.B2DialogContext;
import de.ixnovo.ScreenItems2.B2ScreenItem;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * A panel of a Java-defined screen: a grid whose row heights and column widths are given in
 * units (rows x 4 px, columns x 8 px at preferred size; the space the panel gets is shared in
 * those proportions). Its items (widgets and sub-panels) are registered under a name and
 * placed in their cells.
 */
public class B2CustSubPanel extends B2ScreenItem {
    private static final long serialVersionUID = 1L;
    static final int UNIT_W = 8;
    static final int UNIT_H = 4;

    protected int[] rows;
    protected int[] columns;
    private final Map<String, B2ScreenItem> items = new LinkedHashMap<>();
    private String contextID;

    public B2CustSubPanel(int x, int y, int width, int height, int[] rows, int[] columns, B2DialogContext context) {
        super(x, y, width, height, context);
        this.rows = rows;
        this.columns = columns;
        JPanel panel = new JPanel(new Grid());
        panel.setOpaque(false);
        setComponent(panel);
    }

    public JPanel getPanel() {
        return (JPanel) myComponent;
    }

    /** Adds the item to the panel under the name; returns it. */
    public <T extends B2ScreenItem> T registerItem(String name, T item) {
        item.setName(name);
        items.put(name, item);
        getPanel().add(item.myComponent);
        return item;
    }

    public <T extends B2ScreenItem> T registerItem(T item) {
        return registerItem(item.getClass().getSimpleName() + "#" + items.size(), item);
    }

    public B2ScreenItem getItem(String name) {
        return items.get(name);
    }

    public Map<String, B2ScreenItem> getItems() {
        return items;
    }

    /** Replaces the row heights. */
    public void setSymbRows(int[] rows) {
        this.rows = rows;
    }

    /** A frame with the title around the panel. */
    public void setTitledBorder(String title) {
        setBorder(BorderFactory.createTitledBorder(title));
    }

    /** Key under which the panel's state (selected tab, marks) is kept in the context. */
    public B2ScreenItem setContextID(String contextID) {
        this.contextID = contextID;
        return this;
    }

    public String getContextID() {
        return contextID;
    }

    private static int sum(int[] a, int from, int to) {
        int s = 0;
        for (int i = Math.max(0, from); i < Math.min(a.length, to); i++) s += a[i];
        return s;
    }

    /** Cell edges for the size: the units scaled to it. */
    private static int[] edges(int[] units, int size, int minUnit) {
        int total = Math.max(1, sum(units, 0, units.length));
        int[] e = new int[units.length + 1];
        for (int i = 0; i < units.length; i++) e[i + 1] = (int) Math.round((double) sum(units, 0, i + 1) * size / total);
        return e;
    }

    /** Lays the items out in the grid. */
    private class Grid implements LayoutManager {
        @Override
        public void addLayoutComponent(String name, Component comp) {
        }

        @Override
        public void removeLayoutComponent(Component comp) {
        }

        @Override
        public Dimension preferredLayoutSize(Container parent) {
            Insets in = parent.getInsets();
            int w = sum(columns, 0, columns.length) * UNIT_W;
            int h = sum(rows, 0, rows.length) * UNIT_H;
            // rows holding taller items (sub-panels, scroll lists) grow to them
            for (Component c : parent.getComponents()) {
                B2ScreenItem i = B2ScreenItem.of(c);
                if (i == null) continue;
                int cellH = sum(rows, i.gridY, i.gridY + i.gridH) * UNIT_H;
                h = Math.max(h, h - cellH + c.getPreferredSize().height);
                int cellW = sum(columns, i.gridX, i.gridX + i.gridW) * UNIT_W;
                w = Math.max(w, w - cellW + Math.min(c.getPreferredSize().width, 2000));
            }
            return new Dimension(w + in.left + in.right, h + in.top + in.bottom);
        }

        @Override
        public Dimension minimumLayoutSize(Container parent) {
            return new Dimension(0, 0);
        }

        @Override
        public void layoutContainer(Container parent) {
            Insets in = parent.getInsets();
            int[] xe = edges(columns, parent.getWidth() - in.left - in.right, UNIT_W);
            int[] ye = edges(rows, parent.getHeight() - in.top - in.bottom, UNIT_H);
            for (Component c : parent.getComponents()) {
                B2ScreenItem i = B2ScreenItem.of(c);
                if (i == null) continue;
                int x0 = xe[Math.min(i.gridX, columns.length)], x1 = xe[Math.min(i.gridX + i.gridW, columns.length)];
                int y0 = ye[Math.min(i.gridY, rows.length)], y1 = ye[Math.min(i.gridY + i.gridH, rows.length)];
                int w = x1 - x0;
                int h = y1 - y0;
                if (i.getGlue() != 0 && !(i instanceof B2CustSubPanel)) {
                    int pw = Math.min(w, c.getPreferredSize().width);
                    if (i.getGlue() == 2) x0 = x1 - pw;
                    else if (i.getGlue() == 4) x0 += (w - pw) / 2;
                    w = pw;
                }
                c.setBounds(in.left + x0, in.top + y0, Math.max(0, w), Math.max(0, h));
            }
        }
    }
}
