/*
 * Holds the raw photo bytes for the dialog described by fotoShow.xml; the array stays null until a
 * caller fills it.
 */
package de.ixnovo.Kai.client.abi;

import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.jGoodies.B2XmlInternalFrameContext;

public class ContextFotoShow extends B2XmlInternalFrameContext {
    public byte[] invFotoFileData = null;

    public ContextFotoShow() {
        super(DialogController.getInstance(), "fotoShow.xml");
    }
}
