/*
 * Search key for DtaTabellen with the same manHH plus six-item layout as DtaTabellenPKey and the
 * same getKey and setKey mapping. It adds a plain int, filtermodus, and two int constants beside
 * it. The key methods in this class never read filtermodus.
 */
package de.ixnovo.Kai.data;

import de.ixnovo.DataItems.B2DataElementKeyItem;
import de.ixnovo.DataItems.B3DataGroupItem;

public class DtaTabellenSKey extends B3DataGroupItem implements CacheableData {

    public static final int FILTER_MODUS_NORMAL = 1;
    public static final int FILTER_MODUS_MIT_LEEREN_DEFAULT_WERTEN = 2;

    public DtaMandantPKey manHH = new DtaMandantPKey();
    public B2DataElementKeyItem key1 = new B2DataElementKeyItem(50);
    public B2DataElementKeyItem key2 = new B2DataElementKeyItem(50);
    public B2DataElementKeyItem key3 = new B2DataElementKeyItem(50);
    public B2DataElementKeyItem key4 = new B2DataElementKeyItem(50);
    public B2DataElementKeyItem key5 = new B2DataElementKeyItem(50);
    public B2DataElementKeyItem key6 = new B2DataElementKeyItem(50);

    /**
     * Holds the same objects as key1 to key6, in order, so writing through keys[i] changes the
     * named field too.
     */
    public B2DataElementKeyItem[] keys = {
            key1,
            key2,
            key3,
            key4,
            key5,
            key6
    };

    /**
     * Plain int rather than a data item; its default of 0 matches neither FILTER_MODUS constant (1
     * and 2) until it is set.
     */
    public int filtermodus;

    public DtaTabellenSKey() {
        registerItems(true);
    }

    @Override
    public String getBucKr() {
        return manHH.getBucKr();
    }

    /**
     * Liefert die Schlüssel bis zum letzten gefüllten Schlüssel.
     *
     * @return Array of String
     */
    @Override
    public String[] getKey() {
        // Checks from key6 downward, so gaps are kept. Example: only key2 filled gives a
        // two-element array of key1's internal string, even though key1 is empty, followed by
        // key2's.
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
        // All six keys empty gives an empty array rather than null.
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

    /**
     * Die Keys werden abhängig von ihrer Anzahl gesetzt:
     * key[5] = key6; ggf.
     * key[4] = key5; ggf.
     * key[3] = key4; ggf.
     * key[2] = key3; ggf.
     * key[1] = key2; ggf.
     * key[0] = key1; ggf.
     *
     * @param value String[]
     */
    @Override
    public void setKey(String... value) {
        // Writes only as many keys as value holds, and the rest keep their old content. Example:
        // one value sets key1 and leaves key2 to key6 unchanged, so a later getKey can still
        // return more than one element.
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
