/*
 * Record that pairs a DtaRubrikPKey with a DtaRubrikData. The CacheableData accessors all forward
 * to pKey, and toString shows the trimmed label. LASTPOSVALUE is a public constant with value 0.
 */
package de.ixnovo.Kai.data;

import de.ixnovo.DataItems.B3DataGroupItem;

public class DtaRubrik extends B3DataGroupItem implements CacheableData {
    public static final int LASTPOSVALUE = 0;
    
    public DtaRubrikPKey pKey = new DtaRubrikPKey();
    public DtaRubrikData data = new DtaRubrikData();
    {
        // Runs after pKey and data are assigned, since initializers execute in source order.
        registerItems(true);
    }
    
    @Override
    public String toString() {
        // Trimmed so blanks around the label do not appear in text output.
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
