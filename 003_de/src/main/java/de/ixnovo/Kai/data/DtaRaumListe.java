/*
 * List entry made of a DtaRaumListePKey key and a DtaRaumListeData payload. Each CacheableData
 * getter and setter forwards to pKey, so mandant, BucKr and key parts are read and written there.
 */
package de.ixnovo.Kai.data;

import de.ixnovo.DataItems.B3DataGroupItem;

public class DtaRaumListe extends B3DataGroupItem implements CacheableData {
    public DtaRaumListePKey pKey = new DtaRaumListePKey();
    public DtaRaumListeData data = new DtaRaumListeData();

    {
        registerItems();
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
    public void setBucKr(String s) {
        pKey.setBucKr(s);
    }

    @Override
    public void setKey(String... v) {
        pKey.setKey(v);
    }

    @Override
    public void setMandant(String s) {
        pKey.setMandant(s);
    }
}
