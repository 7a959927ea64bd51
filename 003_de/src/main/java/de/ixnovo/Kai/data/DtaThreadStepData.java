/*
 * Groups two integer items of width 5, actStep and stepCount, with a boolean finished item, so
 * step progress can be carried as one data group.
 */
package de.ixnovo.Kai.data;

import de.ixnovo.DataItems.B2DataElementBooleanItem;
import de.ixnovo.DataItems.B2DataElementIntegerItem;
import de.ixnovo.DataItems.B3DataGroupItem;

public class DtaThreadStepData extends B3DataGroupItem {

    public B2DataElementIntegerItem actStep = new B2DataElementIntegerItem(5);
    public B2DataElementIntegerItem stepCount = new B2DataElementIntegerItem(5);
    public B2DataElementBooleanItem finished = new B2DataElementBooleanItem();

    public DtaThreadStepData() {
        registerItems(true);
    }

}
