/*
 * Error dialog state bound to fehler.xml: a table model of ServiceException.ExceptionData rows
 * plus flags for showing the reference and the export button.
 */
package de.ixnovo.Kai.client.fehler;

import de.ixnovo.Exceptions.ServiceException;
import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.jGoodies.B2XmlInternalFrameContext;
import de.ixnovo.jGoodies.table.model.XmlTableModel;

public class ContextFehler extends B2XmlInternalFrameContext {
	public XmlTableModel<ServiceException.ExceptionData> tableModel;
	public boolean isReferenzVisible;
	public boolean isBtnExportVisible;

	public ContextFehler() {
		super(DialogController.getInstance(),"fehler.xml");
	}
}
