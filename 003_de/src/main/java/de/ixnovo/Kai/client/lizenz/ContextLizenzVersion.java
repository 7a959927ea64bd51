/*
 * Carries a LizenzVersion, its list and the flags for the internal-frame dialog described by
 * lizenzVersion.xml.
 */
package de.ixnovo.Kai.client.lizenz;

import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.pojo.LizenzVersion;
import de.ixnovo.jGoodies.B2XmlInternalFrameContext;

import java.util.List;
import java.util.Map;

public class ContextLizenzVersion extends B2XmlInternalFrameContext {
	public LizenzVersion version;
	public List<LizenzVersion> versionList;
	/**
	 * gueltigBis and isLicensed are String-keyed maps here, where the feature context holds single
	 * values.
	 */
	public Map<String, Long> gueltigBis;
	public Map<String, Boolean> isLicensed;
	public boolean isLicensedEnabled;
	public Integer maxAnzahlInventare;
	public boolean darfLizenzErstellen;
	public boolean alleVersionenAendern;
	
	public ContextLizenzVersion() {
		super(DialogController.getInstance(), "lizenzVersion.xml");
	}
}
