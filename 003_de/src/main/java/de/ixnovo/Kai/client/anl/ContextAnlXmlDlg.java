/*
 * XML-driven dialog context that hands its controller and XML file name to B2XmlContext and adds a
 * field map, the active page name and formula functions.
 */
package de.ixnovo.Kai.client.anl;

import de.ixnovo.Kai.freeItems.AnlTabField;
import de.ixnovo.Kai.freeItems.FormelFunctions;
import de.ixnovo.ScreenItems2.B2DialogController;
import de.ixnovo.jGoodies.B2XmlContext;

import java.util.Map;

public class ContextAnlXmlDlg extends B2XmlContext {
	public Map<String,AnlTabField> mAtf = null;
	/**
	 * Starts as an empty string rather than null.
	 */
	public String activeSeite = "";
    public FormelFunctions formelFunctions;

	public ContextAnlXmlDlg(B2DialogController controller, String xmlFileName) {
		super(controller, xmlFileName);
	}
}
