package de.ixnovo.halloServer.messages;

import de.ixnovo.DataItems.B2DataGroupItem;
import de.ixnovo.DataItems.B2DataItem;

/** Write request of the older 02 protocol: the primary key record, then the data record. */
public class MessagePutRequest extends B2DataGroupItem {

    private static final long serialVersionUID = 1L;

    public B2DataItem pKey;
    public B2DataItem data;

    public MessagePutRequest(Class<?> pKeyClass, Class<?> dataClass) {
        pKey = MessageQryRequest.create(pKeyClass);
        data = MessageQryRequest.create(dataClass);
        registerItem(pKey);
        registerItem(data);
    }
}
