/*
 * Data group of a DtaAnlTab row: applid, applmode, bezeichnung and an integer version.
 * DtaAnlTab.toString reads bezeichnung from here.
 */
package de.ixnovo.Kai.data;

import de.ixnovo.DataItems.B2DataElementIntegerItem;
import de.ixnovo.DataItems.B2DataElementStringItem;
import de.ixnovo.DataItems.B3DataGroupItem;

public class DtaAnlTabData extends B3DataGroupItem {
    public DtaAnlTabData() {
        registerItems(true);
    }
    public B2DataElementStringItem applid = new B2DataElementStringItem(4);
    public B2DataElementStringItem applmode = new B2DataElementStringItem(6);
    public B2DataElementStringItem bezeichnung = new B2DataElementStringItem(30);
    public B2DataElementIntegerItem version = new B2DataElementIntegerItem(8);
}
