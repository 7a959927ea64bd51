/*
 * Holds the DtaAbiBereich being edited and its formula text for the dialog described by
 * bereichFormel.xml.
 */
package de.ixnovo.Kai.client.abi;

import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.data.DtaAbiBereich;
import de.ixnovo.jGoodies.B2XmlInternalFrameContext;

public class ContextBereichFormel extends B2XmlInternalFrameContext {
    public DtaAbiBereich editItem = null;
    public String formel;

    public ContextBereichFormel() {
        super(DialogController.getInstance(), "bereichFormel.xml");
    }
}
