/*
 * Unchecked exception with only a message, so callers need not declare it.
 */
package de.ixnovo.Kai.exception;

public class JobCancelledException extends RuntimeException {

    public JobCancelledException(String message) {
        super(message);
    }

}
