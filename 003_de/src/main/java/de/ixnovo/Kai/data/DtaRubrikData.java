/*
 * Payload of a rubrik: label, visibility text, position, and two boolean flags. The flags default
 * to false for bewegung and true for aenderbar. Both flags are given SQL INTEGER as their native
 * database type.
 */
package de.ixnovo.Kai.data;

import java.sql.Types;

import de.ixnovo.DataItems.B2DataElementBooleanItem;
import de.ixnovo.DataItems.B2DataElementIntegerItem;
import de.ixnovo.DataItems.B2DataElementStringItem;
import de.ixnovo.DataItems.B3DataGroupItem;

public class DtaRubrikData extends B3DataGroupItem {
    public B2DataElementStringItem bezeichnung = new B2DataElementStringItem(100);
    public B2DataElementStringItem fsichtbar = new B2DataElementStringItem(255);
    public B2DataElementIntegerItem pos = new B2DataElementIntegerItem(3,0,false,true);
    public B2DataElementBooleanItem bewegung = new B2DataElementBooleanItem(false);
    public B2DataElementBooleanItem aenderbar = new B2DataElementBooleanItem(true);

    {
        registerItems(true);
        // Set after registerItems, so the type is changed on the items already registered. Both
        // booleans are mapped to the INTEGER column type rather than a boolean type.
        bewegung.setDbNativeType(Types.INTEGER);
        aenderbar.setDbNativeType(Types.INTEGER);
    }
}
