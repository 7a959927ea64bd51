/*
 * Pairs a Lizenz with one LizenzMandant for the internal-frame dialog described by
 * lizenzMandant.xml, bound to the DialogController singleton.
 */
package de.ixnovo.Kai.client.lizenz;

import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.pojo.Lizenz;
import de.ixnovo.Kai.pojo.LizenzMandant;
import de.ixnovo.jGoodies.B2XmlInternalFrameContext;

public class ContextLizenzMandant extends B2XmlInternalFrameContext {
	public Lizenz lizenz;
	public LizenzMandant mandant;

	public ContextLizenzMandant() {
		super(DialogController.getInstance(), "lizenzMandant.xml");
	}
}
