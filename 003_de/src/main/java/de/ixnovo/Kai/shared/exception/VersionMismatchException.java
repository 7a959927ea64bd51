package de.ixnovo.Kai.shared.exception;

import de.ixnovo.Exceptions.ServiceException;

/**
 * The client's version no longer fits the server's.
 */
public class VersionMismatchException extends ServiceException {
    public VersionMismatchException(String message) {
        super(message);
    }
}
