/*
 * Builds the key of a Gebaeude: manHH supplies mandant and BucKr, and gebaeude is the single key
 * value that getKey returns and setKey writes.
 */
package de.ixnovo.Kai.data;

import de.ixnovo.DataItems.B2DataElementKeyItem;
import de.ixnovo.DataItems.B3DataGroupItem;

public class DtaGebaeudePKey extends B3DataGroupItem implements CacheableData {

    public DtaMandantPKey manHH = new DtaMandantPKey();
    public B2DataElementKeyItem gebaeude = new B2DataElementKeyItem(10);

    public DtaGebaeudePKey() {
        super();
        registerItems(true);
    }

    @Override
    public String getBucKr() {
        return manHH.haushalt.toInternalString();
    }

    @Override
    public String[] getKey() {
        return new String[]{gebaeude.toInternalString()};
    }

    @Override
    public String getMandant() {
        return manHH.mandant.toInternalString();
    }

    @Override
    public void setBucKr(String value) {
        manHH.setBucKr(value);
    }

    @Override
    public void setKey(String... value) {
        // Reads only value[0]. An empty array throws ArrayIndexOutOfBoundsException, and extra
        // values are ignored.
        gebaeude.fromInternalString(value[0]);
    }

    @Override
    public void setMandant(String value) {
        manHH.setMandant(value);
    }

}
