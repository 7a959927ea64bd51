/*
 * Carries one record data group whose class is given at run time, registered as the message's only
 * item and read and written alone. Unlike the requests, reading it tells no listeners.
 */
package de.ixnovo.halloServer.messages;

import de.ixnovo.Basics.B2ByteBuffer;
import de.ixnovo.DataItems.B3DataGroupItem;

/** Answer with one record. */
public class B3MessageGetResponse extends B3Message {

    private static final long serialVersionUID = 1L;

    public B3DataGroupItem data;

    public B3MessageGetResponse(Class<?> dataClass) {
        data = create(groupClass(dataClass));
        registerItem(data);
    }

    @Override
    public void liesDich(B2ByteBuffer b) {
        data.liesDich(b);
    }

    @Override
    public void schreibDich(B2ByteBuffer b) {
        data.schreibDich(b);
    }
}
