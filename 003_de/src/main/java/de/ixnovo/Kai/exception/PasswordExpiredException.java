/*
 * Service exception built from a message alone, with no cause or other data attached.
 */
package de.ixnovo.Kai.exception;

import de.ixnovo.Exceptions.ServiceException;

public class PasswordExpiredException extends ServiceException {

    public PasswordExpiredException(String message) {
        super(message);
    }
}
