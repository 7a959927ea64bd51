package de.ixnovo.Kai.data;

import de.ixnovo.DataItems.B2DataElementIntegerItem;
import de.ixnovo.DataItems.B2DataElementFormatItem;
import de.ixnovo.DataItems.B3DataGroupItem;
import de.ixnovo.Kai.formatter.InvNumFormatterFactory;

/**
 * Search key of the stock-take results: the stock-take, the pKey to go on from, the inventory number range and the state filters.
 */
public class DtaErgListeSKey01 extends B3DataGroupItem {
    public DtaAbiStammPKey abikey = new DtaAbiStammPKey();
    public DtaErgListePKey pKey = new DtaErgListePKey();
    public B2DataElementFormatItem invNummerVon = new B2DataElementFormatItem(30, InvNumFormatterFactory.getInstance());
    public B2DataElementFormatItem invNummerBis = new B2DataElementFormatItem(30, InvNumFormatterFactory.getInstance());
    public B2DataElementIntegerItem fertig = new B2DataElementIntegerItem(9);
    public B2DataElementIntegerItem unbearbeitet = new B2DataElementIntegerItem(9);

    public DtaErgListeSKey01() {
        registerItems(true);
    }
}
