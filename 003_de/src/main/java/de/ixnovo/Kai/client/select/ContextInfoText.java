/*
 * Context for the info text dialog, with one public text field; it is built on the
 * DialogController singleton and infotext.xml.
 */
package de.ixnovo.Kai.client.select;

import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.jGoodies.B2XmlInternalFrameContext;

/**
 * Kontext des Infotext-Dialogs.
 */
public class ContextInfoText extends B2XmlInternalFrameContext {

    public String text;

    /**
     * Konstruktor.
     */
    public ContextInfoText() {
        super(DialogController.getInstance(), "infotext.xml");
    }

}
