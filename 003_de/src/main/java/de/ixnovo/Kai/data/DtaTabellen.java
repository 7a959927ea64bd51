/*
 * Record that pairs a DtaTabellenPKey with a DtaTabellenData group. Every CacheableData method
 * forwards to pKey, so mandant, BucKr and the key values are stored only in the key part.
 */
package de.ixnovo.Kai.data;

import de.ixnovo.DataItems.B3DataGroupItem;

public class DtaTabellen extends B3DataGroupItem implements CacheableData {

    public DtaTabellenPKey pKey = new DtaTabellenPKey();
    public DtaTabellenData data = new DtaTabellenData();

    public DtaTabellen() {
        // Runs after the field initializers, so pKey and data already exist when the items are
        // registered.
        registerItems(true);
    }

    @Override
    public String getBucKr() {
        return pKey.getBucKr();
    }

    @Override
    public String getMandant() {
        return pKey.getMandant();
    }

    @Override
    public String[] getKey() {
        return pKey.getKey();
    }

    @Override
    public void setBucKr(String value) {
        pKey.setBucKr(value);
    }

    @Override
    public void setKey(String... value) {
        pKey.setKey(value);
    }

    @Override
    public void setMandant(String value) {
        pKey.setMandant(value);
    }

}
