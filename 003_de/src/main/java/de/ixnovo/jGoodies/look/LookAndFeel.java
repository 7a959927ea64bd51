/*
 * Holds one process-wide style instance that the screen components style themselves through.
 * getInstance builds it lazily from the parameter BtfLookAndFeel, a class name created with its
 * public no-argument constructor, and falls back to BtfLookAndFeel when the parameter is absent or
 * the class cannot be built. Each instance computes its fonts from the system property
 * defaultFactor, and reset refreshes them. Each colour comes from its own method, which a subclass
 * can override.
 */
package de.ixnovo.jGoodies.look;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JTabbedPane;
import javax.swing.text.JTextComponent;

/**
 * Colours and fonts of the screens. The application picks its subclass (parameter
 * BtfLookAndFeel, read at the first getInstance); the screen elements style themselves through the current instance. The font
 * size follows the system property defaultFactor (1.0 = 12 pt).
 */
public abstract class LookAndFeel {
    /**
     * Shared by getInstance, setInstance and reset, which are all synchronized on the class, so
     * concurrent first calls build only one instance.
     */
    private static LookAndFeel instance;

    /**
     * Set only by initFonts. The italic and tab fonts are derived from it, so all three share one
     * size.
     */
    private Font defaultFont;
    private Font defaultFontItalic;
    private Font defaultTabbedPaneFont;

    /**
     * Fonts are computed during construction, so they are already set before any getter runs. The
     * factor read at that moment holds until reset.
     */
    protected LookAndFeel() {
        initFonts();
    }

    public static synchronized LookAndFeel getInstance() {
        if (instance == null) {
            String name = de.ixnovo.Basics.B2Parameter.getInstance().get("BtfLookAndFeel", null);
            try {
                // A null parameter gives the default look. Otherwise the named class is loaded and
                // built through its public no-argument constructor.
                instance = name == null ? new BtfLookAndFeel() : (LookAndFeel) Class.forName(name).getConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                // A class that cannot be loaded or built is logged, and the default look is used
                // so startup goes on.
                de.ixnovo.Basics.B2Protocol.getInstance().error(e);
                instance = new BtfLookAndFeel();
            }
        }
        return instance;
    }

    /**
     * Replaces the shared instance without reading the parameter. After null, the next getInstance
     * builds one from the parameter again.
     */
    public static synchronized void setInstance(LookAndFeel lookAndFeel) {
        instance = lookAndFeel;
    }

    /** Reads the font settings anew (after defaultFactor changed). */
    public static synchronized void reset() {
        // Recomputes the fonts of the current instance, creating it first if there is none.
        // Components styled earlier keep their old fonts until standard is applied to them again.
        getInstance().initFonts();
    }

    private void initFonts() {
        float factor;
        try {
            // Read on every initFonts call. Example: defaultFactor=1.25 gives round(12 × 1.25) =
            // 15 pt, and 1.1 gives round(13.2) = 13 pt; a value that is not a number falls back to
            // 12 pt.
            factor = Float.parseFloat(System.getProperty("defaultFactor", "1.0"));
        } catch (NumberFormatException e) {
            factor = 1.0f;
        }
        defaultFont = new Font(Font.SANS_SERIF, Font.PLAIN, Math.round(12 * factor));
        defaultFontItalic = defaultFont.deriveFont(Font.ITALIC);
        defaultTabbedPaneFont = defaultFont.deriveFont(Font.BOLD);
    }

    public Font getDefaultFont() { return defaultFont; }
    public Font getDefaultFontItalic() { return defaultFontItalic; }
    public Font getDefaultTabbedPaneFont() { return defaultTabbedPaneFont; }

    public Color getDefaultForeground() { return Color.BLACK; }
    public Color getDefaultBackground() { return new Color(238, 238, 238); }
    public Color getDefaultTextBackground() { return Color.WHITE; }
    public Color getDefaultDisabledTextBackground() { return new Color(225, 225, 225); }
    public Color getDefaultDisabledTextColor() { return Color.DARK_GRAY; }
    public Color getDefaultButtonBackground() { return new Color(210, 210, 210); }
    public Color getDefaultDisabledButtonBackground() { return new Color(230, 230, 230); }
    public Color getDefaultDialogHeaderBackground() { return new Color(200, 210, 230); }
    public Color getDefaultTableHeaderBackground() { return new Color(200, 210, 230); }
    public Color getDefaultTableSelectionBackground() { return new Color(215, 225, 245); }
    public Color getDefaultErrorBackground() { return new Color(255, 200, 200); }

    public void standard(JButton jButton) {
        jButton.setFont(getDefaultFont());
        jButton.setBackground(getDefaultButtonBackground());
        jButton.setForeground(getDefaultForeground());
    }

    public void standard(JTabbedPane component) {
        component.setFont(getDefaultTabbedPaneFont());
    }

    public void standard(JTextComponent component) {
        component.setFont(getDefaultFont());
        component.setForeground(getDefaultForeground());
        // Editable and enabled text gets the text background; read-only or disabled text gets the
        // grey one. The choice reflects the state at styling time, so standard must run again
        // after setEditable or setEnabled.
        component.setBackground(component.isEditable() && component.isEnabled() ? getDefaultTextBackground() : getDefaultDisabledTextBackground());
        component.setDisabledTextColor(getDefaultDisabledTextColor());
    }

    /** Styles the component by its kind (button, tabs, text) or with the default font and colour. */
    public void standard(JComponent component) {
        // Checked in the order button, tabs, text. Any other component gets only the default font
        // and foreground, and its background is left as it is.
        if (component instanceof JButton) standard((JButton) component);
        else if (component instanceof JTabbedPane) standard((JTabbedPane) component);
        else if (component instanceof JTextComponent) standard((JTextComponent) component);
        else {
            component.setFont(getDefaultFont());
            component.setForeground(getDefaultForeground());
        }
    }
}
