package de.ixnovo.halloServer;

import de.ixnovo.Basics.B2ByteBuffer;
import de.ixnovo.DataItems.B2DataGroupItem;
import de.ixnovo.halloServer.messages.MsgPrefix3;

import java.util.Properties;

/**
 * An application of the server side of the 02.03 protocol, loaded by name
 * ({@code de.ixnovo.<applID>.Application}): set up once with the server's properties, then asked
 * to answer each request ({@link MsgPrefix3} and message) into the response buffer.
 */
public abstract class AbstractApplication {

    public void init(Properties props) throws Exception {
    }

    public abstract void execute(B2ByteBuffer request, B2ByteBuffer response) throws Exception;

    public void destroy() throws Exception {
    }

    /** The answer head for a request that failed before the application could answer it. */
    public B2DataGroupItem createErrorMessagePrefix(String rc, String msg) {
        MsgPrefix3 prefix = new MsgPrefix3();
        prefix.returnCode.setContent(rc);
        prefix.fehlermeldung.fromExternalString(msg);
        return prefix;
    }
}
