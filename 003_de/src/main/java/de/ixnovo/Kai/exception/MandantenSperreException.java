/*
 * Unchecked exception with only a message, so callers need not declare it.
 */
package de.ixnovo.Kai.exception;

public class MandantenSperreException extends RuntimeException {

	public MandantenSperreException (String message) {
		super(message);
	}

}
