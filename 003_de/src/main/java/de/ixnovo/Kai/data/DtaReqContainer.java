package de.ixnovo.Kai.data;

import de.ixnovo.DataItems.B2DataElementStringItem;
import de.ixnovo.DataItems.B3DataGroupItem;

/**
 * Wraps configuration parameters of up to 1024 characters.
 */
public class DtaReqContainer extends B3DataGroupItem {
    public B2DataElementStringItem configParams = new B2DataElementStringItem(1024);

    {
        registerItems();
        configParams.setDbFieldName(null); // no column: the adapters build their where clauses from the items with one
    }

}
