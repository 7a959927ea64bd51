/*
 * Groups the position attributes breite, ausrichtung, schrift, groesse and formel with the three
 * boolean items fett, kursiv and unterstrichen into one data item that has no key of its own.
 */
package de.ixnovo.Kai.data;

import java.sql.Types;

import de.ixnovo.DataItems.B2DataElementBooleanItem;
import de.ixnovo.DataItems.B2DataElementIntegerItem;
import de.ixnovo.DataItems.B2DataElementStringItem;
import de.ixnovo.DataItems.B3DataGroupItem;

public class DtaEtiPosData extends B3DataGroupItem {

    public B2DataElementIntegerItem breite = new B2DataElementIntegerItem(4);
    public B2DataElementIntegerItem ausrichtung = new B2DataElementIntegerItem(1);
    public B2DataElementStringItem schrift = new B2DataElementStringItem(30);
    public B2DataElementIntegerItem groesse = new B2DataElementIntegerItem(2);
    public B2DataElementBooleanItem fett = new B2DataElementBooleanItem();
    public B2DataElementBooleanItem kursiv = new B2DataElementBooleanItem();
    public B2DataElementBooleanItem unterstrichen = new B2DataElementBooleanItem();
    public B2DataElementStringItem formel = new B2DataElementStringItem(255);

    public DtaEtiPosData() {
        super();
        registerItems(true);
        // The three boolean items get the JDBC type code Types.INTEGER as their native database
        // type. This runs after registerItems, on items already built by their initializers, and a
        // new boolean field would need the same call to be handled alike.
        fett.setDbNativeType(Types.INTEGER);
        kursiv.setDbNativeType(Types.INTEGER);
        unterstrichen.setDbNativeType(Types.INTEGER);
    }

}
