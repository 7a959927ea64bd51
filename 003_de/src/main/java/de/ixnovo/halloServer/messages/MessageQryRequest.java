package de.ixnovo.halloServer.messages;

import de.ixnovo.DataItems.B2DataElementStringItem;
import de.ixnovo.DataItems.B2DataGroupItem;
import de.ixnovo.DataItems.B2DataItem;

/** Query request of the older 02 protocol: the search key record, then the token from which to go on. */
public class MessageQryRequest extends B2DataGroupItem {

    private static final long serialVersionUID = 1L;

    public B2DataItem sKey;
    public B2DataElementStringItem token = new B2DataElementStringItem(255);

    public MessageQryRequest(Class<?> sKeyClass) {
        sKey = create(sKeyClass);
        registerItem(sKey);
        registerItem(token);
    }

    static B2DataItem create(Class<?> c) {
        try {
            return (B2DataItem) c.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(c.getName(), e);
        }
    }
}
