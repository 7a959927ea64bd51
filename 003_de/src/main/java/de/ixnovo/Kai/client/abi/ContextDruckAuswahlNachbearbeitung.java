/*
 * Holds the choices of the print selection dialog described by druckAuswahlNachbearbeitung.xml:
 * the kurz and lang flags, a filter item with its list of choices, the inventory record, the
 * result heads mapped by key with the selected head, and the mitAenderungen flag, which starts
 * false.
 */
package de.ixnovo.Kai.client.abi;

import de.ixnovo.DataItems.B2DataElementStringItem;
import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.data.DtaAbiStamm;
import de.ixnovo.Kai.data.DtaErgListeSKey01;
import de.ixnovo.jGoodies.B2XmlInternalFrameContext;

import java.util.List;
import java.util.Map;

public class ContextDruckAuswahlNachbearbeitung extends B2XmlInternalFrameContext {
    public boolean kurz;
    public boolean lang;
    public B2DataElementStringItem filter = new B2DataElementStringItem(18);
    public List<String> filterList;
    public DtaAbiStamm abiStamm;
    public Map<String, DtaErgListeSKey01> ergebnisHeadMap;
    public DtaErgListeSKey01 selectedItem;
    public boolean mitAenderungen = false;

    public ContextDruckAuswahlNachbearbeitung() {
        super(DialogController.getInstance(), "druckAuswahlNachbearbeitung.xml");
    }
}
