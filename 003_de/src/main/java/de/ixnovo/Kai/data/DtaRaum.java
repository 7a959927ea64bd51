/*
 * Record that pairs a key group (DtaRaumPKey) with a data group (DtaRaumData) and registers both
 * as its child items. Every CacheableData accessor forwards to pKey, so the key values live only
 * there. toString shows the label from the data group.
 */
package de.ixnovo.Kai.data;

import de.ixnovo.DataItems.B3DataGroupItem;

public class DtaRaum extends B3DataGroupItem implements CacheableData {
    public DtaRaumPKey pKey = new DtaRaumPKey();
    public DtaRaumData data = new DtaRaumData();
    {
        registerItems();
    }

    @Override
    public String toString() {
        // Trimmed so leading or trailing blanks in the label do not show where the record is
        // displayed as text.
        return this.data.bezeichnung.toString().trim();
    }

    @Override
    public String getBucKr() {
        return this.pKey.getBucKr();
    }

    @Override
    public String getMandant() {
        return this.pKey.getMandant();
    }

    @Override
    public String[] getKey() {
        return this.pKey.getKey();
    }

    @Override
    public void setBucKr(String s) {
        this.pKey.setBucKr(s);
    }

    @Override
    public void setKey(String... v) {
        this.pKey.setKey(v);
    }

    @Override
    public void setMandant(String s) {
        this.pKey.setMandant(s);
    }
}
