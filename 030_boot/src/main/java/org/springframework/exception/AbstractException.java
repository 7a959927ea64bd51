package org.springframework.exception;

/**
 * Base of the application's exceptions: carries the HTTP status to answer with and the
 * arguments of its i18n description.
 */
public abstract class AbstractException extends RuntimeException {

	private final int status;

	private final Object[] args;

	protected AbstractException(String message, int status, Object... args) {
		super(message);
		this.status = status;
		this.args = args;
	}

	public int getStatus() {
		return status;
	}

	public Object[] getArgs() {
		return args;
	}
}
