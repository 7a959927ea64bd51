/*
 * State for the filter run dialog loaded from filter.xml. It holds the FilterCtrl that does the
 * import or export, its work mode and parameters, an optional preliminary dialog, and the table
 * model that lists the run's protocol lines.
 */
package de.ixnovo.Kai.client.filter;

import de.ixnovo.DataItems.B2DataElementBooleanItem;
import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.data.DtaMandantPKey;
import de.ixnovo.Kai.filterCtrl.DtaProto;
import de.ixnovo.Kai.filterCtrl.FilterCtrl;
import de.ixnovo.ScreenItems2.B2DialogContext;
import de.ixnovo.jGoodies.B2XmlContext;
import de.ixnovo.jGoodies.table.model.IXmlTableModel;

import java.util.ArrayList;

public class ContextXmlFilter extends B2XmlContext {
	public DtaMandantPKey manHH = null;
	public Object params = null;
	public FilterCtrl<?> filterCtrl = null;
	public String workMode = null;
	/**
	 * Read by CHFIL; when true, the table shows only protocol lines whose type is ***.
	 */
	public B2DataElementBooleanItem showErrorsOnly = new B2DataElementBooleanItem(false);
	public ArrayList<?> undoList = new ArrayList<>();
	public IXmlTableModel<DtaProto> model;
	public B2DialogContext vorschaltDialogContext = null;
	
	public ContextXmlFilter() throws Exception {
		super(DialogController.getInstance(), "filter.xml");
	}
	
}
