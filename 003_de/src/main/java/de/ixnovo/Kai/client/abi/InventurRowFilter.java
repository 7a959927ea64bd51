/*
 * Decides for each row of the inventory table whether it stays visible, using the filter strings
 * of the given ContextInventur. The checks run in the order zyklus, abinummer prefix, status, each
 * only when its filter is not null and only while the row still passes; a failing row also clears
 * the context's selection if it was the selected one.
 */
package de.ixnovo.Kai.client.abi;

import de.ixnovo.Kai.Const;
import de.ixnovo.Kai.data.DtaAbiStamm;
import de.ixnovo.jGoodies.table.model.XmlTableModel;

import javax.swing.RowFilter;

public class InventurRowFilter extends RowFilter<XmlTableModel<DtaAbiStamm>,Integer> {
    private final ContextInventur context;

    /**
     *
     * @param context
     */
    public InventurRowFilter(ContextInventur context) {
        this.context = context;
    }

    @Override
    public boolean include(Entry<? extends XmlTableModel<DtaAbiStamm>, ? extends Integer> entry) {
        // The identifier is the model row index, which is used to fetch the record.
        int idx = entry.getIdentifier();
        XmlTableModel<DtaAbiStamm> model = entry.getModel();
        DtaAbiStamm value = model.getRowValue(idx);
        boolean result = true;
        if(context.filterZyklus != null) {
            result = value.data.zyklus.getContent().trim().equalsIgnoreCase(context.filterZyklus.trim());
        }
        if(result) {
            if(context.filterJahr != null) {
                // Both sides are trimmed, so filterJahr " 24 " keeps a row with abinummer "24017"
                // and drops one with "23017".
                result = value.pKey.abinummer.getContent().trim().startsWith(context.filterJahr.trim());
            }
        }
        if(result) {
            if(context.filterInventurStatus != null) {
                String fs = context.filterInventurStatus.trim();
                if(fs.equals("laufende Inventuren")) {
                    result = value.data.status.getContent() < 4;
                }else {
                    // The status value indexes Const.inventurStatus directly, so it must lie
                    // within that array.
                    result = Const.inventurStatus[value.data.status.getContent()].equalsIgnoreCase(fs);
                }
            }
        }

        // ausgefilterte Zeile darf nicht selektiert bleiben
        if(!result) {
            if(value == context.selectedItem) {
                context.selectedItem = null;
            }
        }

        return result;
    }
}
