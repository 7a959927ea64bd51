/*
 * Composite key that extends a DtaGangPKey with building, floor and room parts. Mandant and BucKr
 * are kept in the nested manHH group and reached through gangkey.abikey. The other key values
 * travel as a five-element string array, and getKey and setKey use the same positions.
 */
package de.ixnovo.Kai.data;

import de.ixnovo.DataItems.B2DataElementKeyItem;
import de.ixnovo.DataItems.B3DataGroupItem;

public class DtaRaumListePKey extends B3DataGroupItem implements CacheableData {
    public DtaGangPKey gangkey = new DtaGangPKey();
    public B2DataElementKeyItem gebaeude = new B2DataElementKeyItem( 10 );
    public B2DataElementKeyItem etage = new B2DataElementKeyItem( 4 );
    public B2DataElementKeyItem raum = new B2DataElementKeyItem( 6 );
    {
        // The nested gangkey group is registered on its own, ahead of the call that registers the
        // remaining items.
        registerItem(gangkey);
        registerItems(true);

    }

    @Override
    public String getBucKr() {
        return this.gangkey.abikey.manHH.getBucKr();
    }

    @Override
    public String[] getKey() {
        // Order of the array: abinummer, gangnr, gebaeude, etage, raum. Mandant and BucKr are not
        // in it and go through their own accessors.
        return new String[] {
                this.gangkey.abikey.abinummer.toInternalString(),
                this.gangkey.gangnr.toInternalString(),
                this.gebaeude.toInternalString(),
                this.etage.toInternalString(),
                this.raum.toInternalString(),
        };
    }

    @Override
    public String getMandant() {
        return this.gangkey.abikey.manHH.getMandant();
    }


    @Override
    public void setBucKr(String s) {
        this.gangkey.abikey.manHH.setBucKr(s);
    }

    @Override
    public void setKey(String... v) {
        // Needs at least five elements in the order getKey produces. Fewer elements throw
        // ArrayIndexOutOfBoundsException, and any extra elements are ignored.
        this.gangkey.abikey.abinummer.fromInternalString(v[0]);
        this.gangkey.gangnr.fromInternalString(v[1]);
        this.gebaeude.fromInternalString(v[2]);
        this.etage.fromInternalString(v[3]);
        this.raum.fromInternalString(v[4]);
    }

    @Override
    public void setMandant(String s) {
        this.gangkey.abikey.manHH.setMandant(s);
    }

}
