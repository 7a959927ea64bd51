/*
 * Data group of a DtaBereich row: a bezeichnung, which DtaBereich.toString shows trimmed, and a
 * fremdschluessel string.
 */
package de.ixnovo.Kai.data;

import de.ixnovo.DataItems.B2DataElementStringItem;
import de.ixnovo.DataItems.B3DataGroupItem;

public class DtaBereichData extends B3DataGroupItem {
    public DtaBereichData() {
        registerItems(true);
    }
    public B2DataElementStringItem bezeichnung = new B2DataElementStringItem(100);
    public B2DataElementStringItem fremdschluessel = new B2DataElementStringItem(50);
}
