/*
 * Room key built on a DtaEtagePKey, which in turn holds the building key with its mandant group.
 * getKey and setKey use a three-element array of building, floor and room. Mandant and BucKr are
 * read from the nested manHH fields and set through manHH's own setters.
 */
package de.ixnovo.Kai.data;

import de.ixnovo.DataItems.B2DataElementKeyItem;
import de.ixnovo.DataItems.B3DataGroupItem;

public class DtaRaumPKey extends B3DataGroupItem implements CacheableData {
    public DtaEtagePKey etageKey = new DtaEtagePKey();
    public B2DataElementKeyItem raum = new B2DataElementKeyItem(6);
    {
        registerItems(true);
    }
    
    @Override
    public String getBucKr() {
        // Reads the haushalt item directly, while setBucKr goes through manHH.setBucKr. Both refer
        // to the same nested manHH group.
        return this.etageKey.gebaeudeKey.manHH.haushalt.toInternalString();
    }

    @Override
    public String[] getKey() {
        // Three parts in the order building, floor, room. setKey expects the same order.
        return new String[] {
            this.etageKey.gebaeudeKey.gebaeude.toInternalString(),           
            this.etageKey.etage.toInternalString(),           
            this.raum.toInternalString()
        };
    }

    @Override
    public String getMandant() {
        return this.etageKey.gebaeudeKey.manHH.mandant.toInternalString();
    }

    @Override
    public void setBucKr(String s) {
        this.etageKey.gebaeudeKey.manHH.setBucKr(s);
    }

    @Override
    public void setKey(String... v) {
        // Needs at least three elements. A shorter array throws ArrayIndexOutOfBoundsException
        // after the earlier parts have already been written.
        this.etageKey.gebaeudeKey.gebaeude.fromInternalString(v[0]);
        this.etageKey.etage.fromInternalString(v[1]);
        this.raum.fromInternalString(v[2]);
    }

    @Override
    public void setMandant(String s) {
        this.etageKey.gebaeudeKey.manHH.setMandant(s);
    }

}
