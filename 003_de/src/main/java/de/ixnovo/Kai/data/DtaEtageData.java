package de.ixnovo.Kai.data;

import de.ixnovo.DataItems.B2DataElementStringItem;
import de.ixnovo.DataItems.B3DataGroupItem;

/**
 * Floor description of up to 100 characters and a foreign key of up to 50.
 */
public class DtaEtageData extends B3DataGroupItem {
    public B2DataElementStringItem bezeichnung = new B2DataElementStringItem(100);
    public B2DataElementStringItem fremdschluessel = new B2DataElementStringItem(50);

    public DtaEtageData() {
        registerItems(true);
    }
}
