package de.ixnovo.Connections;

import de.ixnovo.Basics.B2ByteBuffer;

/**
 * The answering side of one accepted connection.
 */
public interface B2ConnectionServer {

    B2ByteBuffer receive() throws Exception;

    void send(B2ByteBuffer message) throws Exception;

    void close() throws Exception;
}
