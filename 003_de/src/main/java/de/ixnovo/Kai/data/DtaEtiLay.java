/*
 * Joins a label layout key with its values. Every CacheableData accessor is delegated to pKey, so
 * the key parts are defined by DtaEtiLayPKey.
 */
package de.ixnovo.Kai.data;

import de.ixnovo.DataItems.B3DataGroupItem;

/**
 * A label layout (table etilay).
 */
public class DtaEtiLay extends B3DataGroupItem implements CacheableData {
    public DtaEtiLayPKey pKey = new DtaEtiLayPKey();
    public DtaEtiLayData data = new DtaEtiLayData();

    public DtaEtiLay() {
        registerItems();
    }

    @Override
    public String toString() {
        // The trimmed layout description, at most 30 characters, is the display text.
        return data.bezeichnung.toString().trim();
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
        return pKey.getKey();
    }

    @Override
    public void setKey(String... value) {
        pKey.setKey(value);
    }
}
