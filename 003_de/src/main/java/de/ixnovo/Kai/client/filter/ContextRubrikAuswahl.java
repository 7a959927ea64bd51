/*
 * State for the category choice dialog loaded from rubrikAuswahl.xml. CtrlRubrikAuswahl fills its
 * maps and sets, and CtrlFilter reads selectedRubrikMap after EXP.
 */
package de.ixnovo.Kai.client.filter;

import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.data.DtaRubrik;
import de.ixnovo.jGoodies.B2XmlInternalFrameContext;

import java.util.Map;
import java.util.Set;

public class ContextRubrikAuswahl extends B2XmlInternalFrameContext {
	public Map<String,DtaRubrik> rubrikList;
	public Map<String,DtaRubrik> selectedRubrikMap;
	public Set<DtaRubrik> availableRubriken1;
	public Set<DtaRubrik> availableRubriken2;

	public ContextRubrikAuswahl() throws Exception {
		super(DialogController.getInstance(), "rubrikAuswahl.xml");
	}
	
}
