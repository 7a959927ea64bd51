/*
 * Data part of a DtaTabellen record: one string item, daten, of up to 50 characters.
 */
package de.ixnovo.Kai.data;

import de.ixnovo.DataItems.B2DataElementStringItem;
import de.ixnovo.DataItems.B3DataGroupItem;

public class DtaTabellenData extends B3DataGroupItem {

    public B2DataElementStringItem daten = new B2DataElementStringItem(50);

    public DtaTabellenData() {
        registerItems(true);
    }

}
