/*
 * Carries one key data group whose class is given at run time. It is the registered item and the
 * whole wire form, and reading it tells the listeners before the request is processed.
 */
package de.ixnovo.halloServer.messages;

import de.ixnovo.Basics.B2ByteBuffer;
import de.ixnovo.DataItems.B3DataGroupItem;

/** Request of one record by its key. */
public class B3MessageGetRequest extends B3Message {

    private static final long serialVersionUID = 1L;

    public B3DataGroupItem pKey;

    public B3MessageGetRequest(Class<?> pKeyClass) {
        pKey = create(groupClass(pKeyClass));
        registerItem(pKey);
    }

    @Override
    public void liesDich(B2ByteBuffer b) {
        pKey.liesDich(b);
        fireAfterLiesDich();
    }

    @Override
    public void schreibDich(B2ByteBuffer b) {
        pKey.schreibDich(b);
    }
}
