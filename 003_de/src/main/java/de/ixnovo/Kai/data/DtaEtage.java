/*
 * Couples a floor key with its description and foreign key. The CacheableData methods delegate to
 * pKey, so mandant, BucKr and the building-plus-floor key come from the key group.
 */
package de.ixnovo.Kai.data;

import de.ixnovo.DataItems.B3DataGroupItem;

/**
 * Floor record (table etagen).
 */
public class DtaEtage extends B3DataGroupItem implements CacheableData {
    public DtaEtagePKey pKey = new DtaEtagePKey();
    public DtaEtageData data = new DtaEtageData();

    public DtaEtage() {
        registerItems();
    }

    @Override
    public String toString() {
        // Displays the floor by its trimmed description.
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
        // Returns two parts: the building code, then the floor code.
        return pKey.getKey();
    }

    @Override
    public void setKey(String... value) {
        pKey.setKey(value);
    }
}
