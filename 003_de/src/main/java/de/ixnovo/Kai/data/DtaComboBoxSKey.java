package de.ixnovo.Kai.data;

import de.ixnovo.DataItems.B2DataElementStringItem;
import de.ixnovo.DataItems.B3DataGroupItem;

/**
 * Search key of a selection list: the connection parameters; further fields are registered at run time.
 */
public class DtaComboBoxSKey extends B3DataGroupItem {
    public B2DataElementStringItem configParams = new B2DataElementStringItem(1020);

    public DtaComboBoxSKey() {
        registerItems(true);
    }
}
