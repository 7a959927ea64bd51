/*
 * Holds the values recorded for one counted item of a stock-take. These are its origin BucKr,
 * foreign key and description; its location as building, floor and room; the counted quantity and
 * its unit; who counted it and when; free remarks; a disposal reason; and single-character state
 * flags.
 */
package de.ixnovo.Kai.data;

import de.ixnovo.DataItems.B2DataElementDecimalItem;
import de.ixnovo.DataItems.B2DataElementKeyItem;
import de.ixnovo.DataItems.B2DataElementStringItem;
import de.ixnovo.DataItems.B3DataGroupItem;

/**
 * Values of a stock-take result row (table ergebnisliste).
 */
public class DtaErgListeData extends B3DataGroupItem {
    public B2DataElementKeyItem origbuckr = new B2DataElementKeyItem(4);
    public B2DataElementStringItem fremdschluessel = new B2DataElementStringItem(50);
    public B2DataElementStringItem bezeichnung = new B2DataElementStringItem(50);
    /**
     * Building, floor and room codes are 10, 4 and 6 characters wide; etage matches the
     * 4-character floor code of DtaEtagePKey.
     */
    public B2DataElementKeyItem gebaeude = new B2DataElementKeyItem(10);
    public B2DataElementKeyItem etage = new B2DataElementKeyItem(4);
    public B2DataElementKeyItem raum = new B2DataElementKeyItem(6);
    public B2DataElementDecimalItem menge = new B2DataElementDecimalItem(14, 2, 1, true, false);
    public B2DataElementKeyItem einheit = new B2DataElementKeyItem(3);
    public B2DataElementStringItem userid = new B2DataElementStringItem(50);
    /**
     * The time stamp is kept as an 18-character string, not as a date item.
     */
    public B2DataElementStringItem zeitstempel = new B2DataElementStringItem(18);
    public B2DataElementStringItem zaehlbemerkung1 = new B2DataElementStringItem(50);
    public B2DataElementStringItem zaehlbemerkung2 = new B2DataElementStringItem(100);
    public B2DataElementStringItem raumbemerkung = new B2DataElementStringItem(100);
    public B2DataElementStringItem nachbemerkung = new B2DataElementStringItem(100);
    public B2DataElementStringItem grundabgang = new B2DataElementStringItem(100);
    /**
     * neu and the four chk flags each hold a single character.
     */
    public B2DataElementStringItem neu = new B2DataElementStringItem(1);
    public B2DataElementStringItem chkfertig = new B2DataElementStringItem(1);
    public B2DataElementStringItem chkabgang = new B2DataElementStringItem(1);
    public B2DataElementStringItem chkignore = new B2DataElementStringItem(1);
    public B2DataElementStringItem chkauswahl = new B2DataElementStringItem(1);

    public DtaErgListeData() {
        registerItems(true);
    }
}
