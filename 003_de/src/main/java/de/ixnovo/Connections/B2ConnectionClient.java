package de.ixnovo.Connections;

import de.ixnovo.Basics.B2ByteBuffer;

/**
 * The calling side of a connection: sends a message and returns the answer.
 */
public interface B2ConnectionClient {

    /** Parameters: type, timeout in ms, reserved, address, and further ones by type. */
    void setConnectionParms(String[] parms) throws Exception;

    B2ByteBuffer converse(B2ByteBuffer message) throws Exception;

    void close() throws Exception;
}
