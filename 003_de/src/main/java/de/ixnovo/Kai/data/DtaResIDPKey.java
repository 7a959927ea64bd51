/*
 * Key of a mandant group plus an 8-character resourceid, both registered in the initializer.
 */
package de.ixnovo.Kai.data;

import de.ixnovo.DataItems.B2DataElementKeyItem;
import de.ixnovo.DataItems.B3DataGroupItem;

public class DtaResIDPKey extends B3DataGroupItem {
    public DtaMandantPKey manHH = new DtaMandantPKey();
    public B2DataElementKeyItem resourceid = new B2DataElementKeyItem(8);
    {
        registerItems(true);
    }
}
