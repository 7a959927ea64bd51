package de.ixnovo.Connections;

import de.ixnovo.Basics.B2ByteBuffer;
import de.ixnovo.ConnectionExceptions.B2ConnectionException;

/**
 * Stand-in: the client for an IMS transaction through OTMA on a mainframe. No such host can be
 * reached from here, so {@link #converse} always fails with a connection error, which the
 * callers report as a failed login.
 */
public class B2IpImsOtmaClient implements B2ConnectionClient {
    private String address = "";

    @Override
    public void setConnectionParms(String[] parms) {
        address = parms.length > 3 ? parms[3] : "";
    }

    @Override
    public B2ByteBuffer converse(B2ByteBuffer message) throws Exception {
        throw new B2ConnectionException("IMS-OTMA-Verbindung zu " + address + " nicht verfügbar");
    }

    @Override
    public void close() {
    }
}
