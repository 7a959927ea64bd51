package de.ixnovo.halloServer.messages;

import de.ixnovo.Basics.B2ByteBuffer;
import de.ixnovo.DataItems.B2DataElementStringItem;
import de.ixnovo.DataItems.B3DataGroupItem;

/**
 * Query of records by a search key; the token is where the previous page stopped (empty: from the
 * start).
 */
public class B3MessageQryRequest extends B3Message {

    private static final long serialVersionUID = 1L;

    public B3DataGroupItem sKey;
    public B2DataElementStringItem token = new B2DataElementStringItem(255);

    public B3MessageQryRequest(Class<?> sKeyClass) {
        sKey = create(groupClass(sKeyClass));
        registerItem(sKey);
    }

    @Override
    public void liesDich(B2ByteBuffer b) {
        sKey.liesDich(b);
        token.liesDich(b);
        fireAfterLiesDich();
    }

    @Override
    public void schreibDich(B2ByteBuffer b) {
        sKey.schreibDich(b);
        token.schreibDich(b);
    }
}
