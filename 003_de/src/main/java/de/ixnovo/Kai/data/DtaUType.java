/*
 * Record combining DtaUTypePKey and DtaUTypeData. Each CacheableData method forwards to pKey, and
 * toString shows only the descriptive text from the data part.
 */
package de.ixnovo.Kai.data;

import de.ixnovo.DataItems.B3DataGroupItem;

public class DtaUType extends B3DataGroupItem implements CacheableData {

    public DtaUTypePKey pKey = new DtaUTypePKey();
    public DtaUTypeData data = new DtaUTypeData();

    public DtaUType() {
        super();
        registerItems();
    }

    @Override
    public String toString() {
        // Uses data.bezeichnung rather than the key, so two records with different keys but equal
        // bezeichnung print the same text.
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
