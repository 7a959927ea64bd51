/*
 * Holds the result row being edited and the text of its remark for the dialog described by
 * sonstigeBemerkung.xml.
 */
package de.ixnovo.Kai.client.abi;

import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.data.DtaErgListe;
import de.ixnovo.jGoodies.B2XmlInternalFrameContext;

public class ContextSonstigeBemerkung extends B2XmlInternalFrameContext {
    public DtaErgListe editItem = null;
    public String sonstigeBemerkung;

    public ContextSonstigeBemerkung() {
        super(DialogController.getInstance(), "sonstigeBemerkung.xml");
    }
}
