/*
 * Holds the display text of one selection list entry in a single string item of up to 100
 * characters.
 */
package de.ixnovo.Kai.data;

import de.ixnovo.DataItems.B2DataElementStringItem;
import de.ixnovo.DataItems.B3DataGroupItem;

/**
 * Text of a selection list entry.
 */
public class DtaComboBoxData extends B3DataGroupItem {
    public B2DataElementStringItem bez = new B2DataElementStringItem(100);

    public DtaComboBoxData() {
        registerItems(true);
    }
}
