/*
 * Holds the settings of one label type: bezeichnung, papierbreite, papierhoehe, papierausrichtung,
 * the four papierrand values, anzahlspalten, anzahlzeilen, the two etiketten spacing values and
 * the veraenderbar flag.
 */
package de.ixnovo.Kai.data;

import java.sql.Types;

import de.ixnovo.DataItems.B2DataElementBooleanItem;
import de.ixnovo.DataItems.B2DataElementIntegerItem;
import de.ixnovo.DataItems.B2DataElementKeyItem;
import de.ixnovo.DataItems.B2DataElementStringItem;
import de.ixnovo.DataItems.B3DataGroupItem;

public class DtaEtiTypData extends B3DataGroupItem {

    public B2DataElementStringItem bezeichnung = new B2DataElementStringItem(30);
    public B2DataElementIntegerItem papierbreite = new B2DataElementIntegerItem(4);
    public B2DataElementIntegerItem papierhoehe = new B2DataElementIntegerItem(4);
    /**
     * papierausrichtung is a key item, unlike the integer items around it.
     */
    public B2DataElementKeyItem papierausrichtung = new B2DataElementKeyItem(1);
    public B2DataElementIntegerItem papierrandoben = new B2DataElementIntegerItem(4);
    public B2DataElementIntegerItem papierrandunten = new B2DataElementIntegerItem(4);
    public B2DataElementIntegerItem papierrandlinks = new B2DataElementIntegerItem(4);
    public B2DataElementIntegerItem papierrandrechts = new B2DataElementIntegerItem(4);
    public B2DataElementIntegerItem anzahlspalten = new B2DataElementIntegerItem(2);
    public B2DataElementIntegerItem anzahlzeilen = new B2DataElementIntegerItem(2);
    public B2DataElementIntegerItem etikettenzeilenabstand = new B2DataElementIntegerItem(3);
    public B2DataElementIntegerItem etikettenspaltenabstand = new B2DataElementIntegerItem(3);
    public B2DataElementBooleanItem veraenderbar = new B2DataElementBooleanItem();

    public DtaEtiTypData() {
        super();
        registerItems(true);
        // veraenderbar is the only boolean item here. After registration it is given Types.INTEGER
        // as its native database type, as the flags in DtaEtiPosData are.
        veraenderbar.setDbNativeType(Types.INTEGER);
    }

}
