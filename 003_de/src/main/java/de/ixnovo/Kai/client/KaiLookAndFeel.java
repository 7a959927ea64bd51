/*
 * Supplies Kai's colours to BtfLookAndFeel. The constructor writes combo box and internal frame
 * entries into UIManager's global defaults. The standard overloads style tabbed panes and buttons,
 * and each getter returns a fixed colour held in a field.
 */
package de.ixnovo.Kai.client;

import de.ixnovo.jGoodies.look.BtfLookAndFeel;

import java.awt.Color;

import javax.swing.JButton;
import javax.swing.JTabbedPane;
import javax.swing.UIManager;
import javax.swing.plaf.ColorUIResource;

/**
 Stellt die Voreinstellungen für das Kai-Look and Feel ein.
 */
public class KaiLookAndFeel extends BtfLookAndFeel {
	private Color defaultForeground = Color.BLACK;
	private Color defaultBackground = new Color(237, 242, 220);
	private Color defaultButtonBackground = new Color(200,200,200);

	private Color defaultDisabledButtonBackground = new Color(220, 224, 168);
	private Color defaultDisabledTextColor = Color.black;
	private Color defaultDialogHeaderBackground = new Color(210,223,110);
	private Color defaultReadOnlyTextBackground = new Color(225,225,225);
	private Color defaultTableHeaderBackground = new Color(210,223,110);
	private Color defaultTableSelectionBackground = new Color(225,230,150);

	public KaiLookAndFeel() {
		super();

		UIManager.put("ComboBox.background", Color.white);
		// Field initialisers run after super() returns, so defaultButtonBackground is already set
		// here. Any overridden getter called from the superclass constructor would still see null.
		UIManager.put("ComboBox.buttonBackground", defaultButtonBackground);

		UIManager.put("InternalFrame.activeTitleBackground",   new ColorUIResource(new Color(255,   0,   0)));
		UIManager.put("InternalFrame.inactiveTitleBackground", new ColorUIResource(new Color(  0, 255,   0)));
	}

	@Override
	public void standard( JTabbedPane component ) {
		component.setOpaque( false );
		// These UIManager entries are global, so they affect every tabbed pane UI created
		// afterwards, not just this component.
		UIManager.put( "TabbedPane.tabsOpaque", Boolean.FALSE );
		UIManager.put( "TabbedPane.contentOpaque", Boolean.FALSE );
		UIManager.put("TabbedPane.highlight", Color.gray);
		UIManager.put("TabbedPane.darkShadow", Color.gray);

		component.setFont( getDefaultTabbedPaneFont() );
	}

	@Override
	public void standard( JButton jButton ) {
		jButton.setOpaque( true );
		jButton.setFont( getDefaultFont() );
		jButton.setBackground( getDefaultButtonBackground() );
    	jButton.setForeground( getDefaultForeground() );
    	// The disabled colour is fixed when standard is called, so a button enabled or disabled
    	// later keeps its earlier foreground. Disabled buttons use dark gray rather than
    	// getDefaultDisabledTextColor.
    	if( !jButton.isEnabled() )
    		jButton.setForeground(Color.darkGray);
	}
	
    /**
     * Voreinstellung der Schriftfarbe
     * @return die Farbe
     */
    @Override
    public Color getDefaultForeground() {
        return defaultForeground;
    }
    
    /**
     * Voreinstellung der Hintergrundfarbe
     * @return die Farbe
     */
    @Override
    public Color getDefaultBackground() {
        return defaultBackground;
    }

    @Override
	public Color getDefaultDialogHeaderBackground() {
		return defaultDialogHeaderBackground;
	}

	@Override
	public Color getDefaultButtonBackground() {
		return defaultButtonBackground;
	}

	/**
	 * Backed by the read-only text colour (225, 225, 225); no field carries the method's own name.
	 */
	@Override
	public Color getDefaultDisabledTextBackground() {
		return defaultReadOnlyTextBackground;
	}

	@Override
	public Color getDefaultDisabledButtonBackground() {
		return defaultDisabledButtonBackground;
	}
	
	@Override
	public Color getDefaultTableHeaderBackground() {
		return defaultTableHeaderBackground;
	}
	@Override
	public Color getDefaultTableSelectionBackground() {
		return defaultTableSelectionBackground;
	}

	@Override
	public Color getDefaultDisabledTextColor() {
		return defaultDisabledTextColor;
	}


}
