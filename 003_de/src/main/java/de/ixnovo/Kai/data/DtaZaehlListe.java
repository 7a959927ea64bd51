/*
 * Counting-list entry pairing DtaZaehlListePKey with DtaZaehlListeData. Every CacheableData method
 * forwards to pKey, so the key array and mandant come from the nested gang key chain.
 */
package de.ixnovo.Kai.data;

import de.ixnovo.DataItems.B3DataGroupItem;

public class DtaZaehlListe extends B3DataGroupItem implements CacheableData {

    public DtaZaehlListePKey pKey = new DtaZaehlListePKey();
    public DtaZaehlListeData data = new DtaZaehlListeData();

    public DtaZaehlListe() {
        // Called without the boolean argument, unlike the registerItems(true) calls in its key and
        // data groups.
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
