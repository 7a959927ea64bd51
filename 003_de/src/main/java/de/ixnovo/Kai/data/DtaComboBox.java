package de.ixnovo.Kai.data;

import de.ixnovo.DataItems.B3DataGroupItem;

/**
 * An entry of a selection list delivered by an external system.
 */
public class DtaComboBox extends B3DataGroupItem {
    public DtaComboBoxPKey pKey = new DtaComboBoxPKey();
    public DtaComboBoxData data = new DtaComboBoxData();

    public DtaComboBox() {
        registerItems();
    }
}
