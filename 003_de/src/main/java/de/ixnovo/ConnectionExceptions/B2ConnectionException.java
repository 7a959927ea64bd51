package de.ixnovo.ConnectionExceptions;

/**
 * A connection could not be made, or a message could not be sent or received.
 */
public class B2ConnectionException extends Exception {

    public B2ConnectionException(String message) {
        super(message);
    }

    public B2ConnectionException(String message, Throwable cause) {
        super(message, cause);
    }
}
