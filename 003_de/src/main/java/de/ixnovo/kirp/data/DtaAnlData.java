/*
 * Groups three data subgroups into one item and registers them in the same order as they are
 * declared.
 */
package de.ixnovo.kirp.data;

import de.ixnovo.DataItems.B2DataGroupItem;

public class DtaAnlData extends B2DataGroupItem {
    public DtaAnlData00 sa8000 = new DtaAnlData00();
    public DtaAnlData10 sa8010 = new DtaAnlData10();
    public DtaAnlData64 sa6400 = new DtaAnlData64();

    public DtaAnlData() {
        registerItem(sa8000);
        registerItem(sa8010);
        registerItem(sa6400);
    }
}
