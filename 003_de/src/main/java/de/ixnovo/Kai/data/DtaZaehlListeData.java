/*
 * Data part of a DtaZaehlListe entry. Building, floor, room and quantity each come as a soll/ist
 * pair, and both items in a pair have the same width. The remaining items are text, keys and a
 * photo flag.
 */
package de.ixnovo.Kai.data;

import de.ixnovo.DataItems.B2DataElementBooleanItem;
import de.ixnovo.DataItems.B2DataElementDecimalItem;
import de.ixnovo.DataItems.B2DataElementKeyItem;
import de.ixnovo.DataItems.B2DataElementStringItem;
import de.ixnovo.DataItems.B3DataGroupItem;

public class DtaZaehlListeData extends B3DataGroupItem {

    public B2DataElementStringItem fremdschluessel = new B2DataElementStringItem(50);
    public B2DataElementStringItem bezeichnung = new B2DataElementStringItem(50);
    public B2DataElementKeyItem sollgebaeude = new B2DataElementKeyItem(10);
    public B2DataElementKeyItem istgebaeude = new B2DataElementKeyItem(10);
    public B2DataElementKeyItem solletage = new B2DataElementKeyItem(4);
    public B2DataElementKeyItem istetage = new B2DataElementKeyItem(4);
    public B2DataElementKeyItem sollraum = new B2DataElementKeyItem(6);
    public B2DataElementKeyItem istraum = new B2DataElementKeyItem(6);
    /**
     * sollmenge and istmenge share every constructor argument except the last flag, which is true
     * here and false for istmenge.
     */
    public B2DataElementDecimalItem sollmenge = new B2DataElementDecimalItem(10, 2, 0, true, false, true);
    public B2DataElementDecimalItem istmenge = new B2DataElementDecimalItem(10, 2, 0, true, false, false);
    public B2DataElementKeyItem einheit = new B2DataElementKeyItem(3);
    public B2DataElementKeyItem userid = new B2DataElementKeyItem(50);
    /**
     * zeitstempel is an 18-character string item, not a date item, so its content is not checked
     * as a date here.
     */
    public B2DataElementStringItem zeitstempel = new B2DataElementStringItem(18);
    public B2DataElementStringItem bemerkung1 = new B2DataElementStringItem(50);
    public B2DataElementStringItem bemerkung2 = new B2DataElementStringItem(100);
    /**
     * neu is a one-character string item rather than a boolean item.
     */
    public B2DataElementStringItem neu = new B2DataElementStringItem(1);
    public B2DataElementBooleanItem withFoto = new B2DataElementBooleanItem();

    public DtaZaehlListeData() {
        registerItems(true);
        // Sets the database column name for withFoto to the lowercase form, after registration has
        // run.
        withFoto.setDbFieldName("withfoto");
    }

}
