/*
 * Key of a DtaAbiStamm row: manHH holds mandant and bucKr, and abinummer is the one-part key.
 */
package de.ixnovo.Kai.data;

import de.ixnovo.DataItems.B2DataElementKeyItem;
import de.ixnovo.DataItems.B3DataGroupItem;

public class DtaAbiStammPKey extends B3DataGroupItem implements CacheableData {
    public DtaAbiStammPKey() {
        registerItems(true);
    }
    /**
     * DtaAbiBereichPKey reuses this key, so this manHH also carries the mandant and bucKr of
     * DtaAbiBereich keys.
     */
    public DtaMandantPKey manHH = new DtaMandantPKey();
    public B2DataElementKeyItem abinummer = new B2DataElementKeyItem(10);
    @Override
    public String getBucKr() {
        return manHH.getBucKr();
    }

    @Override
    public String[] getKey() {
        return new String[] {abinummer.toInternalString()};
    }

    @Override
    public String getMandant() {
        return manHH.getMandant();
    }

    @Override
    public void setBucKr(String value) {
        manHH.setBucKr(value);
    }

    @Override
    public void setKey(String... value) {
        // Reads only value[0]. Further values are ignored, and an empty array throws
        // ArrayIndexOutOfBoundsException.
        abinummer.fromInternalString(value[0]);
    }

    @Override
    public void setMandant(String value) {
        manHH.setMandant(value);
    }
}
