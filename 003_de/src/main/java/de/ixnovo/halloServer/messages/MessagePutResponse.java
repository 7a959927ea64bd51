package de.ixnovo.halloServer.messages;

import de.ixnovo.DataItems.B2DataGroupItem;
import de.ixnovo.DataItems.B2DataItem;

/** Write answer of the older 02 protocol: the record as written. */
public class MessagePutResponse extends B2DataGroupItem {

    private static final long serialVersionUID = 1L;

    public B2DataItem data;

    public MessagePutResponse(Class<?> dataClass) {
        data = MessageQryRequest.create(dataClass);
        registerItem(data);
    }
}
