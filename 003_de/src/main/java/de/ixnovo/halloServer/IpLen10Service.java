package de.ixnovo.halloServer;

import de.ixnovo.Basics.B2ByteBuffer;
import de.ixnovo.Exceptions.ServiceException;

/**
 * The server side of the tunnelled 02.03 protocol: takes a compressed request (application id,
 * {@code MsgPrefix3}, message) and returns the compressed answer.
 */
public interface IpLen10Service {
    B2ByteBuffer converse(B2ByteBuffer bb) throws ServiceException;
}
