/*
 * Key of a DtaBereich row nested under a DtaOrgEinheitPKey. bucKr and mandant come from
 * orgEinheitKey.manHH as internal strings, and the key is orgeinheit followed by bereich.
 */
package de.ixnovo.Kai.data;

import de.ixnovo.DataItems.B2DataElementKeyItem;
import de.ixnovo.DataItems.B3DataGroupItem;

public class DtaBereichPKey extends B3DataGroupItem implements CacheableData {
    public DtaBereichPKey() {
        registerItems(true);
    }
    public DtaOrgEinheitPKey orgEinheitKey = new DtaOrgEinheitPKey();
    public B2DataElementKeyItem bereich = new B2DataElementKeyItem(4);

    @Override
    public String getBucKr() {
        return orgEinheitKey.manHH.haushalt.toInternalString();
    }

    @Override
    public String[] getKey() {
        return new String[] {orgEinheitKey.orgeinheit.toInternalString(), bereich.toInternalString()};
    }

    @Override
    public String getMandant() {
        return orgEinheitKey.manHH.mandant.toInternalString();
    }

    @Override
    public void setBucKr(String value) {
        orgEinheitKey.manHH.setBucKr(value);
    }

    @Override
    public void setKey(String... value) {
        // The order must match getKey: orgeinheit first, bereich second. Fewer than two values
        // throw ArrayIndexOutOfBoundsException.
        orgEinheitKey.orgeinheit.fromInternalString(value[0]);
        bereich.fromInternalString(value[1]);
    }

    @Override
    public void setMandant(String value) {
        orgEinheitKey.manHH.setMandant(value);
    }
}
