/*
 * Builds a label position key from the layout key plus xpos and ypos. Every accessor reaches
 * through etiLayPKey.etiTypPKey.manHH for mandant and BucKr instead of calling etiLayPKey's own
 * methods. getKey flattens the nesting into one four-element array.
 */
package de.ixnovo.Kai.data;

import de.ixnovo.DataItems.B2DataElementIntegerItem;
import de.ixnovo.DataItems.B3DataGroupItem;

public class DtaEtiPosPKey extends B3DataGroupItem implements CacheableData {

    public DtaEtiLayPKey etiLayPKey = new DtaEtiLayPKey();
    public B2DataElementIntegerItem xpos = new B2DataElementIntegerItem(4);
    public B2DataElementIntegerItem ypos = new B2DataElementIntegerItem(4);

    public DtaEtiPosPKey() {
        super();
        registerItems(true);
    }

    @Override
    public String getBucKr() {
        return etiLayPKey.etiTypPKey.manHH.haushalt.toInternalString();
    }

    @Override
    public String[] getKey() {
        // The order is etityp, etilay, xpos, ypos, so index 0 and index 1 mean the same items as
        // in DtaEtiLayPKey.getKey. setKey reads value[0] to value[3] into these same four items.
        return new String[]{
                etiLayPKey.etiTypPKey.etityp.toInternalString(),
                etiLayPKey.etilay.toInternalString(),
                xpos.toInternalString(),
                ypos.toInternalString()
        };
    }

    @Override
    public String getMandant() {
        return etiLayPKey.etiTypPKey.manHH.mandant.toInternalString();
    }

    @Override
    public void setBucKr(String value) {
        etiLayPKey.etiTypPKey.manHH.setBucKr(value);
    }

    /**
     * Needs four values. A shorter array throws ArrayIndexOutOfBoundsException once the missing
     * index is reached, after the earlier items are already written, which leaves the key partly
     * updated.
     */
    @Override
    public void setKey(String... value) {
        etiLayPKey.etiTypPKey.etityp.fromInternalString(value[0]);
        etiLayPKey.etilay.fromInternalString(value[1]);
        xpos.fromInternalString(value[2]);
        ypos.fromInternalString(value[3]);
    }

    @Override
    public void setMandant(String value) {
        etiLayPKey.etiTypPKey.manHH.setMandant(value);
    }

}
