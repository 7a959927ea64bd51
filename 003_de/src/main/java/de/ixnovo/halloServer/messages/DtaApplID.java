package de.ixnovo.halloServer.messages;

import de.ixnovo.DataItems.B2DataElementStringItem;
import de.ixnovo.DataItems.B2DataGroupItem;

/** First field of a tunnelled request: the application it is for (e.g. "Kai"). */
public class DtaApplID extends B2DataGroupItem {

    private static final long serialVersionUID = 1L;

    public B2DataElementStringItem applID = new B2DataElementStringItem(4);

    public DtaApplID() {
        registerItem(applID);
    }
}
