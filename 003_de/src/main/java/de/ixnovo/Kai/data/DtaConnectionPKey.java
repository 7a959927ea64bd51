/*
 * Keys a connection by the mandant/BucKr pair held in manHH plus a name of up to 8 characters. The
 * mandant and BucKr accessors pass through to manHH, while getKey and setKey cover only the name.
 */
package de.ixnovo.Kai.data;

import de.ixnovo.DataItems.B2DataElementKeyItem;
import de.ixnovo.DataItems.B3DataGroupItem;

/**
 * Key of a connection to an external system: mandant, BucKr and a name of up to 8 characters.
 */
public class DtaConnectionPKey extends B3DataGroupItem implements CacheableData {
    public DtaMandantPKey manHH = new DtaMandantPKey();
    public B2DataElementKeyItem name = new B2DataElementKeyItem(8);

    public DtaConnectionPKey() {
        registerItems(true);
    }

    @Override
    public String getBucKr() {
        return manHH.getBucKr();
    }

    @Override
    public void setBucKr(String value) {
        manHH.setBucKr(value);
    }

    @Override
    public String getMandant() {
        return manHH.getMandant();
    }

    @Override
    public void setMandant(String value) {
        manHH.setMandant(value);
    }

    @Override
    public String[] getKey() {
        // Only the name forms the key array, in internal form; mandant and BucKr travel separately
        // through their own accessors.
        return new String[]{name.toInternalString()};
    }

    @Override
    public void setKey(String... value) {
        // Reads only the first element: an empty array throws ArrayIndexOutOfBoundsException, and
        // extra elements are ignored.
        name.fromInternalString(value[0]);
    }
}
