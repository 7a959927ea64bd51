/*
 * Builds a label layout key by nesting a DtaEtiTypPKey and adding etilay. Mandant and BucKr are
 * read from and written to the manHH inside that nested type key. getKey and setKey carry only the
 * two values etityp and etilay.
 */
package de.ixnovo.Kai.data;

import de.ixnovo.DataItems.B2DataElementStringItem;
import de.ixnovo.DataItems.B3DataGroupItem;

public class DtaEtiLayPKey extends B3DataGroupItem implements CacheableData {

    public DtaEtiTypPKey etiTypPKey = new DtaEtiTypPKey();
    public B2DataElementStringItem etilay = new B2DataElementStringItem(20);

    public DtaEtiLayPKey() {
        super();
        registerItems(true);
    }

    @Override
    public String getBucKr() {
        return etiTypPKey.manHH.haushalt.toInternalString();
    }

    @Override
    public String[] getKey() {
        // The order is etityp then etilay, and setKey reads value[0] and value[1] in that same
        // order.
        return new String[]{etiTypPKey.etityp.toInternalString(), etilay.toInternalString()};
    }

    @Override
    public String getMandant() {
        return etiTypPKey.manHH.mandant.toInternalString();
    }

    @Override
    public void setBucKr(String value) {
        etiTypPKey.manHH.setBucKr(value);
    }

    /**
     * Needs at least two values. A one-element array throws ArrayIndexOutOfBoundsException after
     * etityp has already been overwritten, and any values past the second are ignored.
     */
    @Override
    public void setKey(String... value) {
        etiTypPKey.etityp.fromInternalString(value[0]);
        etilay.fromInternalString(value[1]);
    }

    @Override
    public void setMandant(String value) {
        etiTypPKey.manHH.setMandant(value);
    }

}
