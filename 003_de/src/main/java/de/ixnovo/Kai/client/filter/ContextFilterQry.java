/*
 * State for the filter selection dialog that PanelFilterQry shows. It holds the filters on offer,
 * the work mode and parameters passed on to the run, and the filter the user last marked with GO.
 */
package de.ixnovo.Kai.client.filter;

import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.data.DtaMandantPKey;
import de.ixnovo.Kai.filterCtrl.DtaFilter;
import de.ixnovo.ScreenItems2.B2DialogContext;

import java.util.ArrayList;

public class ContextFilterQry extends B2DialogContext {
	public DtaMandantPKey manHH = new DtaMandantPKey();
	public Object params = null;
	public String workMode = null;
	public ArrayList<DtaFilter> filterList = new ArrayList<>();
	public DtaFilter selectedItem = null;
	public B2DialogContext vorschaltDialogContext = null;
	
	public ContextFilterQry(DialogController controller) {
		super(controller, PanelFilterQry.class);
	}
	
}
