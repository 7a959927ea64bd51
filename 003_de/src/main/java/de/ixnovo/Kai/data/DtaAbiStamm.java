/*
 * Record combining a DtaAbiStammPKey and DtaAbiStammData. Each CacheableData accessor delegates to
 * pKey, and toString shows data.bezeichnung untrimmed.
 */
package de.ixnovo.Kai.data;

import de.ixnovo.DataItems.B3DataGroupItem;

public class DtaAbiStamm extends B3DataGroupItem implements CacheableData {
    public DtaAbiStammPKey pKey = new DtaAbiStammPKey();
    public DtaAbiStammData data = new DtaAbiStammData();

    public DtaAbiStamm() {
        // Runs after the field initializers, so both groups exist when they are registered.
        registerItems();
    }

    @Override
    public String toString() {
        return data.bezeichnung.toString();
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
