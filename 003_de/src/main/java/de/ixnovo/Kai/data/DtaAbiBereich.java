/*
 * Record combining a DtaAbiBereichPKey with a data group. Every CacheableData accessor delegates
 * to pKey, and toString shows bernummer.
 */
package de.ixnovo.Kai.data;

import de.ixnovo.DataItems.B3DataGroupItem;

public class DtaAbiBereich extends B3DataGroupItem implements CacheableData {
    public DtaAbiBereichPKey pKey = new DtaAbiBereichPKey();
    public DtaAbiBereichData data = new DtaAbiBereichData();

    public DtaAbiBereich() {
        // Field initializers run before this body, so pKey and data already exist when they are
        // registered.
        registerItems();
    }

    @Override
    public String toString() {
        return pKey.bernummer.toString();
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
