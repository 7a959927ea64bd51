/*
 * Record combining DtaAnlTabFieldPKey and DtaAnlTabFieldData, with each CacheableData accessor
 * delegating to pKey.
 */
package de.ixnovo.Kai.data;

import de.ixnovo.DataItems.B3DataGroupItem;

public class DtaAnlTabField extends B3DataGroupItem implements CacheableData {
    public DtaAnlTabField() {
        // pKey and data are declared below, but their initializers run first, so registerItems
        // sees both.
        registerItems();
    }
    public DtaAnlTabFieldPKey pKey = new DtaAnlTabFieldPKey();
    public DtaAnlTabFieldData data = new DtaAnlTabFieldData();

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
