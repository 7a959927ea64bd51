package de.ixnovo.halloServer.messages;

import de.ixnovo.Basics.B2ByteBuffer;
import de.ixnovo.DataItems.B3DataGroupItem;

/** Answer to a put: the record as stored (or what the caller needs of it). */
public class B3MessagePutResponse extends B3Message {

    private static final long serialVersionUID = 1L;

    public B3DataGroupItem data;

    public B3MessagePutResponse(Class<?> dataClass) {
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
