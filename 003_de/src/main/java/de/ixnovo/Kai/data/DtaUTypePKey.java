/*
 * Key built from a DtaHTypePKey and a three-character untertyp. Mandant and BucKr live in
 * hauptTypeKey.manHH, and the key array pairs haupttyp with untertyp.
 */
package de.ixnovo.Kai.data;

import de.ixnovo.DataItems.B2DataElementKeyItem;
import de.ixnovo.DataItems.B3DataGroupItem;

public class DtaUTypePKey extends B3DataGroupItem implements CacheableData {

    public DtaHTypePKey hauptTypeKey = new DtaHTypePKey();
    public B2DataElementKeyItem untertyp = new B2DataElementKeyItem(3);

    public DtaUTypePKey() {
        registerItems(true);
    }

    public String asString() {
        // Joins the two toString results directly, with no separator between them.
        return hauptTypeKey.toString() + untertyp.toString();
    }

    @Override
    public String getBucKr() {
        // Reads the haushalt item under manHH directly, as its internal string.
        return hauptTypeKey.manHH.haushalt.toInternalString();
    }

    @Override
    public String[] getKey() {
        return new String[]{hauptTypeKey.haupttyp.toInternalString(), untertyp.toInternalString()};
    }

    @Override
    public String getMandant() {
        return hauptTypeKey.manHH.mandant.toInternalString();
    }

    @Override
    public void setBucKr(String value) {
        hauptTypeKey.manHH.setBucKr(value);
    }

    @Override
    public void setKey(String... value) {
        // Needs at least two values: value[0] goes to haupttyp and value[1] to untertyp. A shorter
        // array throws ArrayIndexOutOfBoundsException, and any further values are ignored.
        hauptTypeKey.haupttyp.fromInternalString(value[0]);
        untertyp.fromInternalString(value[1]);
    }

    @Override
    public void setMandant(String value) {
        hauptTypeKey.manHH.setMandant(value);
    }

}
