/*
 * Forms the root of the label key chain: manHH carries mandant and BucKr, and etityp is the single
 * key value. DtaEtiLayPKey and DtaEtiPosPKey nest this class and read its manHH and etityp fields
 * directly.
 */
package de.ixnovo.Kai.data;

import de.ixnovo.DataItems.B2DataElementStringItem;
import de.ixnovo.DataItems.B3DataGroupItem;

public class DtaEtiTypPKey extends B3DataGroupItem implements CacheableData {

    public DtaMandantPKey manHH = new DtaMandantPKey();
    public B2DataElementStringItem etityp = new B2DataElementStringItem(20);

    public DtaEtiTypPKey() {
        super();
        registerItems(true);
    }

    @Override
    public String getBucKr() {
        return manHH.haushalt.toInternalString();
    }

    @Override
    public String[] getKey() {
        // Returns a one-element array. The longer key arrays of the nesting classes also start
        // with etityp.
        return new String[]{etityp.toInternalString()};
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
        // Only value[0] is read. An empty array throws ArrayIndexOutOfBoundsException, and any
        // further values are ignored.
        etityp.fromInternalString(value[0]);
    }

    @Override
    public void setMandant(String value) {
        manHH.setMandant(value);
    }

}
