/*
 * Keys a stock-take result row by the stock-take key abikey, a formatted inventory number of up to
 * 30 characters and a 3-character round number. Mandant and BucKr are read from and written to
 * abikey.
 */
package de.ixnovo.Kai.data;

import de.ixnovo.DataItems.B2DataElementFormatItem;
import de.ixnovo.DataItems.B2DataElementKeyItem;
import de.ixnovo.DataItems.B3DataGroupItem;
import de.ixnovo.Kai.formatter.InvNumFormatterFactory;

/**
 * Key of a stock-take result row: the stock-take, the inventory number and the round (Gang).
 */
public class DtaErgListePKey extends B3DataGroupItem implements CacheableData {
    public DtaAbiStammPKey abikey = new DtaAbiStammPKey();
    public B2DataElementFormatItem nummer = new B2DataElementFormatItem(30, InvNumFormatterFactory.getInstance());
    public B2DataElementKeyItem gangnr = new B2DataElementKeyItem(3, '9', '0', 1, false);

    public DtaErgListePKey() {
        registerItems(true);
    }

    @Override
    public String getBucKr() {
        return abikey.getBucKr();
    }

    @Override
    public void setBucKr(String value) {
        abikey.setBucKr(value);
    }

    @Override
    public String getMandant() {
        return abikey.getMandant();
    }

    @Override
    public void setMandant(String value) {
        abikey.setMandant(value);
    }

    @Override
    public String[] getKey() {
        // The array order is fixed as abinummer, nummer, gangnr, all in internal form. setKey
        // reads the same positions, so the two methods must change together.
        return new String[]{abikey.abinummer.toInternalString(), nummer.toInternalString(), gangnr.toInternalString()};
    }

    @Override
    public void setKey(String... value) {
        // An array shorter than three throws ArrayIndexOutOfBoundsException only after the earlier
        // parts have already been written.
        abikey.abinummer.fromInternalString(value[0]);
        nummer.fromInternalString(value[1]);
        gangnr.fromInternalString(value[2]);
    }
}
