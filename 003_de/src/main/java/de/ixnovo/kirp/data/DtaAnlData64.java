/*
 * Declares a small data subgroup of seven key, decimal and string items and registers each one
 * under its field name in upper case, in an order that mixes the types.
 */
package de.ixnovo.kirp.data;

import de.ixnovo.DataItems.B2DataElementDecimalItem;
import de.ixnovo.DataItems.B2DataElementKeyItem;
import de.ixnovo.DataItems.B2DataElementStringItem;
import de.ixnovo.DataItems.B2DataGroupItem;

public class DtaAnlData64 extends B2DataGroupItem {
    public B2DataElementKeyItem nrx = new B2DataElementKeyItem(2),
            samkon = new B2DataElementKeyItem(7),
            vor = new B2DataElementKeyItem(3, '9', '0', 1, true, false);
    /**
     * menge uses the leading arguments 10 and 3, and betra1 and betra2 use 12 and 2, matching the
     * corresponding decimal items in DtaAnlData10.
     */
    public B2DataElementDecimalItem menge = new B2DataElementDecimalItem(10, 3, 1, true, false, false),
            betra1 = new B2DataElementDecimalItem(12, 2, 1, true, false, false),
            betra2 = new B2DataElementDecimalItem(12, 2, 1, true, false, false);
    public B2DataElementStringItem verken = new B2DataElementStringItem(1);

    public DtaAnlData64() {
        registerItem(nrx, false, "NRX");
        registerItem(menge, false, "MENGE");
        registerItem(betra1, false, "BETRA1");
        registerItem(samkon, false, "SAMKON");
        registerItem(vor, false, "VOR");
        registerItem(verken, false, "VERKEN");
        registerItem(betra2, false, "BETRA2");
    }
}
