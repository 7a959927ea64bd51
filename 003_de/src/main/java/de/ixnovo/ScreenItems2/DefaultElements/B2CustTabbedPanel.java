package de.ixnovo.ScreenItems2.DefaultElements;

import de.ixnovo.ScreenItems2.B2DialogContext;
import de.ixnovo.ScreenItems2.B2ScreenItem;
import de.ixnovo.jGoodies.look.LookAndFeel;

import javax.swing.JTabbedPane;

/**
 * Tabs holding sub-panels. The title of the tab last chosen is kept in the context's hash under
 * the context ID, and that tab is chosen again when the screen is built anew.
 */
public class B2CustTabbedPanel extends B2ScreenItem {
    private static final long serialVersionUID = 1L;
    private String contextID;
    private boolean addingTab;

    public B2CustTabbedPanel(int x, int y, int width, int height, B2DialogContext context) {
        super(x, y, width, height, context);
        JTabbedPane tabs = new JTabbedPane();
        LookAndFeel.getInstance().standard(tabs);
        tabs.addChangeListener(e -> {
            if (!addingTab && contextID != null && tabs.getSelectedIndex() >= 0) myContext.hash.put(contextID, tabs.getTitleAt(tabs.getSelectedIndex()));
        });
        setComponent(tabs);
    }

    public JTabbedPane getTabbedPane() {
        return (JTabbedPane) myComponent;
    }

    /** Adds the panel as a tab; returns it. */
    public <T extends B2CustSubPanel> T addTab(String name, String title, T panel) {
        panel.setName(name);
        addingTab = true;
        try {
            getTabbedPane().addTab(title, panel.getComponent());
        } finally {
            addingTab = false;
        }
        if (contextID != null && title.equals(myContext.hash.get(contextID))) getTabbedPane().setSelectedComponent(panel.getComponent());
        return panel;
    }

    /** Adds the panel as a tab titled with its name. */
    public <T extends B2CustSubPanel> T addTab(String name, T panel) {
        return addTab(name, name, panel);
    }

    public int getSelectedIndex() {
        return getTabbedPane().getSelectedIndex();
    }

    public void setSelectedIndex(int index) {
        getTabbedPane().setSelectedIndex(index);
    }

    /** Name of the tab at the index. */
    public String getTabNameAt(int index) {
        return getTabbedPane().getComponentAt(index).getName();
    }

    public B2CustTabbedPanel setContextID(String contextID) {
        this.contextID = contextID;
        return this;
    }

    /** Name of the selected tab. */
    public String getSelectedTabName() {
        return getTabbedPane().getSelectedComponent() == null ? null : getTabbedPane().getSelectedComponent().getName();
    }
}
