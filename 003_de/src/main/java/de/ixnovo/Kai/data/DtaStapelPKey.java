/*
 * Stapel key made of a mandant group, a 30-character nummer, a 50-character userid and a
 * one-character modus. nummer is a plain string item, while userid and modus are key items.
 */
package de.ixnovo.Kai.data;

import de.ixnovo.DataItems.B2DataElementKeyItem;
import de.ixnovo.DataItems.B2DataElementStringItem;
import de.ixnovo.DataItems.B3DataGroupItem;

public class DtaStapelPKey extends B3DataGroupItem {
    public DtaMandantPKey manHH = new DtaMandantPKey();
    public B2DataElementStringItem nummer = new B2DataElementStringItem(30);
    public B2DataElementKeyItem userid = new B2DataElementKeyItem(50);
    public B2DataElementKeyItem modus = new B2DataElementKeyItem(1);

    {
        registerItems(true);
    }
}
