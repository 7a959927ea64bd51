package ecole.server.exceptions;

/**
 * One link of an exception's cause chain: its class name and message.
 */
public class ShortException {

	private String className;
	private String message;

	public ShortException(String className, String message) {
		this.className = className;
		this.message = message;
	}

	public String getClassName() {
		return className;
	}

	public String getMessage() {
		return message;
	}
}
