/*
 * Holds the visibility-formula popup's text from sichtbarFormel.xml, together with the parent's
 * editItem, which is shared by reference.
 */
package de.ixnovo.Kai.client.rubriken;

import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.data.DtaRubrik;
import de.ixnovo.jGoodies.B2XmlInternalFrameContext;

/**
 * Container für den Dialog!
 *
 */
public class ContextSichtbarFormel extends B2XmlInternalFrameContext {
	
	public DtaRubrik editItem = null;
	public String formel;
	
	public ContextSichtbarFormel() throws Exception {
		super( DialogController.getInstance(), "sichtbarFormel.xml");
	}
}
