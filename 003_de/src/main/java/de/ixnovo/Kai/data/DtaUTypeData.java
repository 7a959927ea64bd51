/*
 * Data part of a DtaUType record: a bezeichnung of up to 100 characters and a fremdschluessel of
 * up to 50.
 */
package de.ixnovo.Kai.data;

import de.ixnovo.DataItems.B2DataElementStringItem;
import de.ixnovo.DataItems.B3DataGroupItem;

public class DtaUTypeData extends B3DataGroupItem {

    public B2DataElementStringItem bezeichnung = new B2DataElementStringItem(100);
    public B2DataElementStringItem fremdschluessel = new B2DataElementStringItem(50);

    public DtaUTypeData() {
        super();
        registerItems(true);
    }
}
