package de.ixnovo.halloServer.messages;

import de.ixnovo.DataItems.B2DataGroupItem;
import de.ixnovo.DataItems.B2DataItem;

/** Read request of the older 02 protocol: the primary key record. */
public class MessageGetRequest extends B2DataGroupItem {

    private static final long serialVersionUID = 1L;

    public B2DataItem pKey;

    public MessageGetRequest(Class<?> pKeyClass) {
        pKey = MessageQryRequest.create(pKeyClass);
        registerItem(pKey);
    }
}
