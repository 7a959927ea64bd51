/*
 * Primary key of a DtaTabellen record: a DtaMandantPKey followed by six key items of length 50.
 * getBucKr, getMandant and their setters forward to manHH. getKey and setKey translate between the
 * six items and a String array whose length follows how many leading keys are in use. The same
 * mapping is repeated in DtaTabellenSKey.
 */
package de.ixnovo.Kai.data;

import de.ixnovo.DataItems.B2DataElementKeyItem;
import de.ixnovo.DataItems.B3DataGroupItem;

public class DtaTabellenPKey extends B3DataGroupItem implements CacheableData {

    public DtaMandantPKey manHH = new DtaMandantPKey();
    public B2DataElementKeyItem key1 = new B2DataElementKeyItem(50);
    public B2DataElementKeyItem key2 = new B2DataElementKeyItem(50);
    public B2DataElementKeyItem key3 = new B2DataElementKeyItem(50);
    public B2DataElementKeyItem key4 = new B2DataElementKeyItem(50);
    public B2DataElementKeyItem key5 = new B2DataElementKeyItem(50);
    public B2DataElementKeyItem key6 = new B2DataElementKeyItem(50);

    /**
     * Holds the same item objects as key1 to key6, in that order, so content written through
     * keys[i] is visible through the matching named field.
     */
    public B2DataElementKeyItem[] keys = {
            key1,
            key2,
            key3,
            key4,
            key5,
            key6
    };

    public DtaTabellenPKey() {
        registerItems(true);
    }

    @Override
    public String getBucKr() {
        return manHH.getBucKr();
    }

    @Override
    public String[] getKey() {
        // Checks from key6 downward and cuts the array after the highest non-empty key; lower keys
        // are included even when they are empty. Example: key1 and key3 filled, all others empty,
        // gives a three-element array of the internal strings of key1, key2 and key3.
        if (!key6.isContentEmpty()) {
            return new String[]{key1.toInternalString(), key2.toInternalString(), key3.toInternalString(), key4.toInternalString(), key5.toInternalString(), key6.toInternalString()};
        } else if (!key5.isContentEmpty()) {
            return new String[]{key1.toInternalString(), key2.toInternalString(), key3.toInternalString(), key4.toInternalString(), key5.toInternalString()};
        } else if (!key4.isContentEmpty()) {
            return new String[]{key1.toInternalString(), key2.toInternalString(), key3.toInternalString(), key4.toInternalString()};
        } else if (!key3.isContentEmpty()) {
            return new String[]{key1.toInternalString(), key2.toInternalString(), key3.toInternalString()};
        } else if (!key2.isContentEmpty()) {
            return new String[]{key1.toInternalString(), key2.toInternalString()};
        } else if (!key1.isContentEmpty()) {
            return new String[]{key1.toInternalString()};
        }
        // Reached only when all six keys are empty; the result is then an empty array, never null.
        return new String[0];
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
        // Each step depends only on value.length, and keys past that length keep their previous
        // content. Example: a two-element array writes key2 and key1 and leaves key3 to key6
        // unchanged. A zero-length array changes nothing.
        if (value.length == 6) {
            key6.fromInternalString(value[5]);
        }
        if (value.length >= 5) {
            key5.fromInternalString(value[4]);
        }
        if (value.length >= 4) {
            key4.fromInternalString(value[3]);
        }
        if (value.length >= 3) {
            key3.fromInternalString(value[2]);
        }
        if (value.length >= 2) {
            key2.fromInternalString(value[1]);
        }
        if (value.length >= 1) {
            key1.fromInternalString(value[0]);
        }
    }

    @Override
    public void setMandant(String value) {
        manHH.setMandant(value);
    }

}
