/*
 * Describes a label layout. It holds a description of up to 30 characters, four boolean switches,
 * and the folder, file name and three-character extension of its layout file.
 */
package de.ixnovo.Kai.data;

import de.ixnovo.DataItems.B2DataElementBooleanItem;
import de.ixnovo.DataItems.B2DataElementStringItem;
import de.ixnovo.DataItems.B3DataGroupItem;

/**
 * Values of a label layout (table etilay).
 */
public class DtaEtiLayData extends B3DataGroupItem {
    public B2DataElementStringItem bezeichnung = new B2DataElementStringItem(30);
    public B2DataElementBooleanItem invetikett = new B2DataElementBooleanItem();
    public B2DataElementBooleanItem anlagenetikett = new B2DataElementBooleanItem();
    public B2DataElementBooleanItem raumetikett = new B2DataElementBooleanItem();
    public B2DataElementBooleanItem veraenderbar = new B2DataElementBooleanItem();
    public B2DataElementStringItem ordner = new B2DataElementStringItem(255);
    public B2DataElementStringItem dateiname = new B2DataElementStringItem(255);
    public B2DataElementStringItem dateiendung = new B2DataElementStringItem(3);

    public DtaEtiLayData() {
        registerItems(true);
        // After registerItems, the native database type of the four boolean items is set to
        // java.sql.Types.INTEGER, so the database side handles them as integer columns rather than
        // as a boolean type.
        invetikett.setDbNativeType(java.sql.Types.INTEGER);
        anlagenetikett.setDbNativeType(java.sql.Types.INTEGER);
        raumetikett.setDbNativeType(java.sql.Types.INTEGER);
        veraenderbar.setDbNativeType(java.sql.Types.INTEGER);
    }
}
