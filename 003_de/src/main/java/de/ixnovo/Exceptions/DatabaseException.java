package de.ixnovo.Exceptions;

/** A database could not be reached, set up or written as needed. */
public class DatabaseException extends ServiceException {

    private static final long serialVersionUID = 1L;

    public DatabaseException(String message) {
        super(message);
    }

    public DatabaseException(Throwable cause) {
        super(cause == null ? null : cause.getMessage(), cause);
    }

    public DatabaseException(String message, Throwable cause) {
        super(message, cause);
    }
}
