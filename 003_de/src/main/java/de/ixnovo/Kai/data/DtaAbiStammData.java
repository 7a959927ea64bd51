/*
 * Data group of a DtaAbiStamm row: bezeichnung, datumstart and datumende, status with datumstatus,
 * inventurleiter, the ersterf flag and a zyklus key.
 */
package de.ixnovo.Kai.data;

import de.ixnovo.DataItems.B2DataElementBooleanItem;
import de.ixnovo.DataItems.B2DataElementDateItem;
import de.ixnovo.DataItems.B2DataElementIntegerItem;
import de.ixnovo.DataItems.B2DataElementKeyItem;
import de.ixnovo.DataItems.B2DataElementStringItem;
import de.ixnovo.DataItems.B3DataGroupItem;

public class DtaAbiStammData extends B3DataGroupItem {
    public DtaAbiStammData() {
        // The field initializers below run before this call even though they appear later in the
        // source, so all eight items exist when registerItems(true) runs.
        registerItems(true);
    }
    public B2DataElementStringItem bezeichnung = new B2DataElementStringItem(50);
    public B2DataElementDateItem datumstart = new B2DataElementDateItem(4);
    public B2DataElementDateItem datumende = new B2DataElementDateItem(4);
    public B2DataElementIntegerItem status = new B2DataElementIntegerItem(2);
    public B2DataElementDateItem datumstatus = new B2DataElementDateItem(4);
    public B2DataElementStringItem inventurleiter = new B2DataElementStringItem(50);
    public B2DataElementBooleanItem ersterf = new B2DataElementBooleanItem(false);
    public B2DataElementKeyItem zyklus = new B2DataElementKeyItem(12);
}
