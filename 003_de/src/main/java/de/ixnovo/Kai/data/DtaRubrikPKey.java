/*
 * Rubrik key made of a mandant group and an 8-character rubrik code. getKey and setKey carry only
 * the rubrik code as a one-element array. Mandant and BucKr are read from manHH's fields and
 * written through its setters.
 */
package de.ixnovo.Kai.data;

import de.ixnovo.DataItems.B2DataElementKeyItem;
import de.ixnovo.DataItems.B3DataGroupItem;

public class DtaRubrikPKey extends B3DataGroupItem implements CacheableData {
    public DtaMandantPKey manHH = new DtaMandantPKey();
    public B2DataElementKeyItem rubrik = new B2DataElementKeyItem(8);
    {
        registerItems(true);
    }
    
    @Override
    public String getBucKr() {
        return this.manHH.haushalt.toInternalString();
    }

    @Override
    public String[] getKey() {
        // One element only: mandant and haushalt are left out and reached through getMandant and
        // getBucKr.
        return new String[] {
            this.rubrik.toInternalString()
        };
    }

    @Override
    public String getMandant() {
        return this.manHH.mandant.toInternalString();
    }

    @Override
    public void setBucKr(String s) {
        this.manHH.setBucKr(s);
    }

    @Override
    public void setKey(String... v) {
        // Uses just v[0]. Further elements are ignored, and an empty array throws
        // ArrayIndexOutOfBoundsException.
        this.rubrik.fromInternalString(v[0]);
    }

    @Override
    public void setMandant(String s) {
        this.manHH.setMandant(s);
    }
}
