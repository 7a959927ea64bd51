package de.ixnovo.jGoodies.look;

/**
 * The standard look of the applications; they derive their own colours from it.
 */
public class BtfLookAndFeel extends LookAndFeel {
    public BtfLookAndFeel() {
        super();
    }
}
