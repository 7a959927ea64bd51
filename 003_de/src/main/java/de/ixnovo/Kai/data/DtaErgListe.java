/*
 * Combines the key and the values of one stock-take result row. All CacheableData calls are
 * forwarded to pKey, so mandant, BucKr and the three key parts come from the key alone.
 */
package de.ixnovo.Kai.data;

import de.ixnovo.DataItems.B3DataGroupItem;

/**
 * A stock-take result row (table ergebnisliste).
 */
public class DtaErgListe extends B3DataGroupItem implements CacheableData {
    public DtaErgListePKey pKey = new DtaErgListePKey();
    public DtaErgListeData data = new DtaErgListeData();

    public DtaErgListe() {
        registerItems();
    }

    @Override
    public String getBucKr() {
        return pKey.getBucKr();
    }

    @Override
    public void setBucKr(String value) {
        pKey.setBucKr(value);
    }

    @Override
    public String getMandant() {
        return pKey.getMandant();
    }

    @Override
    public void setMandant(String value) {
        pKey.setMandant(value);
    }

    @Override
    public String[] getKey() {
        // Returns the three-part key of DtaErgListePKey: the stock-take number, the inventory
        // number and the round.
        return pKey.getKey();
    }

    @Override
    public void setKey(String... value) {
        pKey.setKey(value);
    }
}
