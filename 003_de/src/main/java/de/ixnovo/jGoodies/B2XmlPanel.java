package de.ixnovo.jGoodies;

import de.ixnovo.ScreenItems2.B2ScreenItem;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/**
 * An XML-described part inside a Java-defined screen: the XML context's panel in the grid cells.
 * The XML context takes its input when the screen's context does.
 */
public class B2XmlPanel extends B2ScreenItem {

    private final B2XmlContext xmlContext;

    public B2XmlPanel(int x, int y, int width, int height, B2XmlContext xmlContext) {
        super(x, y, width, height, xmlContext);
        this.xmlContext = xmlContext;
        JPanel panel = new JPanel(new BorderLayout());
        panel.setOpaque(false);
        panel.add(xmlContext.createPanel(), BorderLayout.CENTER);
        setComponent(panel);
    }

    @Override
    public void commitValue() {
        xmlContext.commit();
    }
}
