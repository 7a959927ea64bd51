/*
 * Joins a DtaGebaeudePKey with a DtaGebaeudeData. The CacheableData accessors forward to pKey, and
 * toString shows the trimmed bezeichnung.
 */
package de.ixnovo.Kai.data;

import de.ixnovo.DataItems.B3DataGroupItem;

public class DtaGebaeude extends B3DataGroupItem implements CacheableData {

    public DtaGebaeudePKey pKey = new DtaGebaeudePKey();
    public DtaGebaeudeData data = new DtaGebaeudeData();

    /**
     * There is no explicit super() here, but Java still runs the superclass constructor and then
     * the field initializers first, so pKey and data exist when registerItems() runs.
     */
    public DtaGebaeude() {
        registerItems();
    }

    @Override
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
