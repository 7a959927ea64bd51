/*
 * Record combining DtaAnlTabPKey and DtaAnlTabData. Each CacheableData accessor delegates to pKey,
 * and toString returns the trimmed bezeichnung.
 */
package de.ixnovo.Kai.data;

import de.ixnovo.DataItems.B3DataGroupItem;

public class DtaAnlTab extends B3DataGroupItem implements CacheableData {
    public DtaAnlTab() {
        // pKey and data are declared below, but their initializers run before this body, so
        // registerItems sees both.
        registerItems();
    }
    public DtaAnlTabPKey pKey = new DtaAnlTabPKey();
    public DtaAnlTabData data = new DtaAnlTabData();

    @java.lang.Override
    public String toString() {
        return data.bezeichnung.toString().trim();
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
