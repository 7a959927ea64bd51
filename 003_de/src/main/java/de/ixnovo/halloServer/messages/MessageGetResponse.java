package de.ixnovo.halloServer.messages;

import de.ixnovo.DataItems.B2DataGroupItem;
import de.ixnovo.DataItems.B2DataItem;

/** Read answer of the older 02 protocol: the data record. */
public class MessageGetResponse extends B2DataGroupItem {

    private static final long serialVersionUID = 1L;

    public B2DataItem data;

    public MessageGetResponse(Class<?> dataClass) {
        data = MessageQryRequest.create(dataClass);
        registerItem(data);
    }
}
