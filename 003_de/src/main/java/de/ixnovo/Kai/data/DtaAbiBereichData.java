/*
 * Data group of a DtaAbiBereich row holding the orgeinheit, bereich, gebaeude, etage and raum
 * keys, hauptTyp and unterTyp, and the formel string.
 */
package de.ixnovo.Kai.data;

import de.ixnovo.DataItems.B2DataElementKeyItem;
import de.ixnovo.DataItems.B2DataElementStringItem;
import de.ixnovo.DataItems.B3DataGroupItem;

public class DtaAbiBereichData extends B3DataGroupItem {
    public DtaAbiBereichData() {
        registerItems(true);

        // Only hauptTyp and unterTyp get explicit db field names, set after registerItems(true),
        // as all-lowercase forms of their camel-case field names.
        hauptTyp.setDbFieldName("haupttyp");
        unterTyp.setDbFieldName("untertyp");
    }
    public B2DataElementKeyItem orgeinheit = new B2DataElementKeyItem(10);
    public B2DataElementKeyItem bereich = new B2DataElementKeyItem(4);
    public B2DataElementKeyItem gebaeude = new B2DataElementKeyItem(10);
    public B2DataElementKeyItem etage = new B2DataElementKeyItem(4);
    public B2DataElementKeyItem raum = new B2DataElementKeyItem(6);
    public B2DataElementKeyItem hauptTyp = new B2DataElementKeyItem(3);
    public B2DataElementKeyItem unterTyp = new B2DataElementKeyItem(3);
    public B2DataElementStringItem formel = new B2DataElementStringItem(255);
}
