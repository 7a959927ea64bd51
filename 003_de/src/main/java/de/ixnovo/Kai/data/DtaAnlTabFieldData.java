/*
 * Data group describing one field of a DtaAnlTab: bezeichnung, modus, datatyp, len and scale,
 * dateformat, kategorie, formel, werte, four formatting flags, keyformat, fillchar, alignment,
 * source, updatemode and bemerkung. The constructor registers all items first and then overrides
 * the db native type of the four flags.
 */
package de.ixnovo.Kai.data;

import de.ixnovo.DataItems.B2DataElementBooleanItem;
import de.ixnovo.DataItems.B2DataElementIntegerItem;
import de.ixnovo.DataItems.B2DataElementKeyItem;
import de.ixnovo.DataItems.B2DataElementStringItem;
import de.ixnovo.DataItems.B3DataGroupItem;

public class DtaAnlTabFieldData extends B3DataGroupItem {
    public DtaAnlTabFieldData() {
        registerItems(true);
        // Only these four flags get the explicit native type 4; every other item keeps what
        // registration gives it.
        withthousandseparator.setDbNativeType(4);
        withleadingzeroes.setDbNativeType(4);
        blankwhenzeroes.setDbNativeType(4);
        withsign.setDbNativeType(4);
    }
    public B2DataElementStringItem bezeichnung = new B2DataElementStringItem(50);
    public B2DataElementStringItem modus = new B2DataElementStringItem(8);
    public B2DataElementStringItem datatyp = new B2DataElementStringItem(10);
    public B2DataElementIntegerItem len = new B2DataElementIntegerItem(5);
    public B2DataElementIntegerItem scale = new B2DataElementIntegerItem(5);
    public B2DataElementStringItem dateformat = new B2DataElementStringItem(10);
    public B2DataElementStringItem kategorie = new B2DataElementStringItem(8);
    public B2DataElementStringItem formel = new B2DataElementStringItem(255);
    public B2DataElementStringItem werte = new B2DataElementStringItem(255);
    /**
     * withthousandseparator is the only flag constructed with true; the other three are
     * constructed with false.
     */
    public B2DataElementBooleanItem withthousandseparator = new B2DataElementBooleanItem(true);
    public B2DataElementBooleanItem withleadingzeroes = new B2DataElementBooleanItem(false);
    public B2DataElementBooleanItem blankwhenzeroes = new B2DataElementBooleanItem(false);
    public B2DataElementBooleanItem withsign = new B2DataElementBooleanItem(false);
    public B2DataElementStringItem keyformat = new B2DataElementStringItem(12);
    public B2DataElementKeyItem fillchar = new B2DataElementKeyItem(1);
    public B2DataElementStringItem alignment = new B2DataElementStringItem(12);
    public B2DataElementKeyItem source = new B2DataElementKeyItem(8);
    public B2DataElementKeyItem updatemode = new B2DataElementKeyItem(1);
    public B2DataElementStringItem bemerkung = new B2DataElementStringItem(255);
}
