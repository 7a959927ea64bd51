package de.ixnovo.Connections;

/**
 * Waits for connections. After {@link #listen()} has accepted one, {@link #clone()} hands it
 * over as a {@link B2ConnectionServer}, and the listener can wait for the next.
 */
public interface B2ConnectionListener extends Cloneable {

    /** Parameters: type, timeout in ms, reserved, port, character set ("EBCDIC" or other). */
    void setConnectionParms(String[] parms) throws Exception;

    void listen() throws Exception;

    Object clone();
}
