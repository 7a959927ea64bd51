/*
 * Service exception that carries an integer return code next to its message; the code is set once
 * in the constructor and only read afterwards.
 */
package de.ixnovo.Kai.shared.exception;

import de.ixnovo.Exceptions.ServiceException;

public class AnlbuException extends ServiceException {
    private final int returnCode;

    public AnlbuException(String messageText, int returnCode) {
        super(messageText);
        this.returnCode = returnCode;
    }
    public int getReturnCode() {
        return returnCode;
    }
}
