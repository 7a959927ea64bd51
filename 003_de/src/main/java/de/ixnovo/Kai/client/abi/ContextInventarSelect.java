/*
 * Holds the table model, the selected row object and the ausnachbearbeitung flag for the selection
 * dialog described by inventarSelect.xml.
 */
package de.ixnovo.Kai.client.abi;

import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.jGoodies.B2XmlInternalFrameContext;
import de.ixnovo.jGoodies.table.model.IXmlTableModel;

public class ContextInventarSelect extends B2XmlInternalFrameContext {
    public IXmlTableModel<?> tableModel;
    public Object selectedItem;
    public boolean ausnachbearbeitung;

    public ContextInventarSelect() {
        super(DialogController.getInstance(), "inventarSelect.xml");
    }
}
