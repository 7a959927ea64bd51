/*
 * Record combining DtaBereichPKey and DtaBereichData. Each CacheableData accessor delegates to
 * pKey, and toString returns the trimmed bezeichnung.
 */
package de.ixnovo.Kai.data;

import de.ixnovo.DataItems.B3DataGroupItem;

public class DtaBereich extends B3DataGroupItem implements CacheableData {
    public DtaBereich() {
        // pKey and data are declared below, but their initializers run first, so registerItems
        // sees both.
        registerItems();
    }
    public DtaBereichPKey pKey = new DtaBereichPKey();
    public DtaBereichData data = new DtaBereichData();

    @Override
    public String toString() {
        return data.bezeichnung.toString().trim();
    }

    @Override
    public String getBucKr() {
        return pKey.getBucKr();
    }

    @Override
    public String[] getKey() {
        return pKey.getKey();
    }

    @Override
    public String getMandant() {
        return pKey.getMandant();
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
