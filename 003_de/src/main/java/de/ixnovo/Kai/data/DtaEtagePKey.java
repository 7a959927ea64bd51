/*
 * Nests the building key and adds a floor code of up to 4 characters. Mandant and BucKr live in
 * gebaeudeKey and are reached only through it.
 */
package de.ixnovo.Kai.data;

import de.ixnovo.DataItems.B2DataElementKeyItem;
import de.ixnovo.DataItems.B3DataGroupItem;

/**
 * Key of a floor: the building key plus a floor code of up to 4 characters.
 */
public class DtaEtagePKey extends B3DataGroupItem implements CacheableData {
    public DtaGebaeudePKey gebaeudeKey = new DtaGebaeudePKey();
    public B2DataElementKeyItem etage = new B2DataElementKeyItem(4);

    public DtaEtagePKey() {
        registerItems(true);
    }

    @Override
    public String getBucKr() {
        return gebaeudeKey.getBucKr();
    }

    @Override
    public void setBucKr(String value) {
        gebaeudeKey.setBucKr(value);
    }

    @Override
    public String getMandant() {
        return gebaeudeKey.getMandant();
    }

    @Override
    public void setMandant(String value) {
        gebaeudeKey.setMandant(value);
    }

    @Override
    public String[] getKey() {
        // Yields the building code, then the floor code, both in internal form; setKey expects the
        // same order.
        return new String[]{gebaeudeKey.gebaeude.toInternalString(), etage.toInternalString()};
    }

    @Override
    public void setKey(String... value) {
        // An array with fewer than two elements throws ArrayIndexOutOfBoundsException after the
        // building part has already been written.
        gebaeudeKey.gebaeude.fromInternalString(value[0]);
        etage.fromInternalString(value[1]);
    }
}
