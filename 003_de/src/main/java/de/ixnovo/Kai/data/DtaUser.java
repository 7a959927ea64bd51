/*
 * User record pairing DtaUserPKey with DtaUserData. The key getters and setters forward to pKey,
 * and toString shows the user's name. It has the same key methods as the CacheableData classes,
 * but it does not implement that interface.
 */
package de.ixnovo.Kai.data;

import de.ixnovo.DataItems.B3DataGroupItem;

public class DtaUser extends B3DataGroupItem {

    public DtaUserPKey pKey = new DtaUserPKey();
    public DtaUserData data = new DtaUserData();

    public DtaUser() {
        super();
        registerItems();
    }

    @Override
    public String toString() {
        // Uses the external form of name, trimmed, rather than the internal string that the key
        // methods use.
        return data.name.toExternalString().trim();
    }

    public String getBucKr() {
        return pKey.getBucKr();
    }

    public String[] getKey() {
        return pKey.getKey();
    }

    public String getMandant() {
        return pKey.getMandant();
    }

    public void setBucKr(String value) {
        pKey.setBucKr(value);
    }

    public void setKey(String... value) {
        pKey.setKey(value);
    }

    public void setMandant(String value) {
        pKey.setMandant(value);
    }

}
