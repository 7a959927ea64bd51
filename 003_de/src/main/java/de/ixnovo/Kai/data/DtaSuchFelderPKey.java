/*
 * Key of a 3-character mandant and a 30-character nummer. The nummer is a format item using the
 * instance returned by InvNumFormatterFactory.getInstance().
 */
package de.ixnovo.Kai.data;

import de.ixnovo.DataItems.B2DataElementFormatItem;
import de.ixnovo.DataItems.B2DataElementKeyItem;
import de.ixnovo.DataItems.B3DataGroupItem;
import de.ixnovo.Kai.formatter.InvNumFormatterFactory;

public class DtaSuchFelderPKey extends B3DataGroupItem {
    public B2DataElementKeyItem mandant = new B2DataElementKeyItem(3);
    public B2DataElementFormatItem nummer = new B2DataElementFormatItem(30, InvNumFormatterFactory.getInstance());
    {
        registerItems(true);
    }
}
