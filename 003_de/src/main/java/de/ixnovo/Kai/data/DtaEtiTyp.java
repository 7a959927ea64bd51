/*
 * Joins a DtaEtiTypPKey with a DtaEtiTypData. All six CacheableData accessors delegate to pKey,
 * and toString presents the record by the bezeichnung from data rather than by its key.
 */
package de.ixnovo.Kai.data;

import de.ixnovo.DataItems.B3DataGroupItem;

public class DtaEtiTyp extends B3DataGroupItem implements CacheableData {

    public DtaEtiTypPKey pKey = new DtaEtiTypPKey();
    public DtaEtiTypData data = new DtaEtiTypData();

    @Override
    public String toString() {
        // Returns the content of bezeichnung with leading and trailing whitespace removed.
        return data.bezeichnung.getContent().trim();
    }

    public DtaEtiTyp() {
        super();
        registerItems(true);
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
