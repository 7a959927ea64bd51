/*
 * Pairs a DtaEtiPosPKey with its DtaEtiPosData. Every CacheableData accessor forwards to pKey, so
 * mandant, BucKr and the four-part key all live in the key object, while data holds only
 * attributes.
 */
package de.ixnovo.Kai.data;

import de.ixnovo.DataItems.B3DataGroupItem;

public class DtaEtiPos extends B3DataGroupItem implements CacheableData {

    public DtaEtiPosPKey pKey = new DtaEtiPosPKey();
    public DtaEtiPosData data = new DtaEtiPosData();

    /**
     * Field initializers run before this body, so pKey and data already exist when registerItems
     * sees them.
     */
    public DtaEtiPos() {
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
