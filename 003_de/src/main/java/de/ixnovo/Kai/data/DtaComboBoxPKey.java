/*
 * Identifies one selection list entry by a single string id of up to 50 characters.
 */
package de.ixnovo.Kai.data;

import de.ixnovo.DataItems.B2DataElementStringItem;
import de.ixnovo.DataItems.B3DataGroupItem;

/**
 * Key of a selection list entry.
 */
public class DtaComboBoxPKey extends B3DataGroupItem {
    public B2DataElementStringItem iD = new B2DataElementStringItem(50);

    public DtaComboBoxPKey() {
        registerItems(true);
    }
}
