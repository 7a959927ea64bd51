/*
 * Key of a DtaAbiBereich row nested under a DtaAbiStammPKey. bucKr and mandant pass through
 * abistammPKey.manHH, and the key has two parts: abinummer, then bernummer.
 */
package de.ixnovo.Kai.data;

import de.ixnovo.DataItems.B2DataElementKeyItem;
import de.ixnovo.DataItems.B3DataGroupItem;

public class DtaAbiBereichPKey extends B3DataGroupItem implements CacheableData {
    public DtaAbiBereichPKey() {
        registerItems(true);
    }
    public DtaAbiStammPKey abistammPKey = new DtaAbiStammPKey();
    public B2DataElementKeyItem bernummer = new B2DataElementKeyItem(10);
    @Override
    public String getBucKr() {
        return abistammPKey.manHH.getBucKr();
    }

    @Override
    public String[] getKey() {
        return new String[] {abistammPKey.abinummer.toInternalString(), bernummer.toInternalString()};
    }

    @Override
    public String getMandant() {
        return abistammPKey.manHH.getMandant();
    }

    @Override
    public void setBucKr(String value) {
        abistammPKey.manHH.setBucKr(value);
    }

    @Override
    public void setKey(String... value) {
        // Expects the order that getKey produces. An array with fewer than two values throws
        // ArrayIndexOutOfBoundsException, and extra values are ignored.
        abistammPKey.abinummer.fromInternalString(value[0]);
        bernummer.fromInternalString(value[1]);
    }

    @Override
    public void setMandant(String value) {
        abistammPKey.manHH.setMandant(value);
    }
}
