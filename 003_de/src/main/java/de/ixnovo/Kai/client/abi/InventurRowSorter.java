/*
 * Row sorter for the inventory table that returns -1 instead of throwing when the superclass
 * cannot convert a model index to a view index.
 */
package de.ixnovo.Kai.client.abi;

import de.ixnovo.Kai.data.DtaAbiStamm;
import de.ixnovo.jGoodies.table.XmlTableDefaultRowSorter;
import de.ixnovo.jGoodies.table.model.XmlTableModel;

public class InventurRowSorter extends XmlTableDefaultRowSorter<XmlTableModel<DtaAbiStamm>> {
    /**
     * @param model
     */
    public InventurRowSorter(XmlTableModel<DtaAbiStamm> model) {
        super(model,1);
    }

    /**
     * Liefert -1, wenn der Index nicht umgerechnet werden kann
     * @param index
     * @return
     */
    @Override
    public int convertRowIndexToView(int index) {
        try {
            return super.convertRowIndexToView(index);
        }catch (Exception e) {

        }

        // Callers must test for -1 before using the result as a view row.
        return -1;
    }
}
