/*
 * Service exception built from a message alone or from a message with a wrapped cause, both passed
 * straight to the superclass.
 */
package de.ixnovo.Kai.shared.exception;

import de.ixnovo.Exceptions.ServiceException;

public class LizenzException extends ServiceException {
    public LizenzException(String message) {
        super(message);
    }

    public LizenzException(String message, Throwable cause) {
        super(message, cause);
    }
}
