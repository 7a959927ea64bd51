/*
 * Key of a DtaAnlTab row: manHH plus tabname. bucKr and mandant are read from manHH.haushalt and
 * manHH.mandant as internal strings and set through manHH's setters. The key has one element.
 */
package de.ixnovo.Kai.data;

import de.ixnovo.DataItems.B2DataElementKeyItem;
import de.ixnovo.DataItems.B3DataGroupItem;

public class DtaAnlTabPKey extends B3DataGroupItem implements CacheableData {
    public DtaAnlTabPKey() {
        registerItems(true);
    }
    public DtaMandantPKey manHH = new DtaMandantPKey();
    public B2DataElementKeyItem tabname = new B2DataElementKeyItem(8);

    @Override
    public String getBucKr() {
        return manHH.haushalt.toInternalString();
    }

    @Override
    public String[] getKey() {
        return new String[] {tabname.toInternalString()};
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
        // Only value[0] is used; an empty array throws ArrayIndexOutOfBoundsException.
        tabname.fromInternalString(value[0]);
    }

    @Override
    public void setMandant(String value) {
        manHH.setMandant(value);
    }
}
