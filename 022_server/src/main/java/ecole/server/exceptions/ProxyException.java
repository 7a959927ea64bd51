package ecole.server.exceptions;

/**
 *
 * Traduit une exception en une autre exception.
 * 
 */
public class ProxyException extends UncheckedException {

	private static final long serialVersionUID = 7278276670314994574L;

	public ProxyException() {
		super();
	}

	/**
	 * Adds no state; every argument goes unchanged to UncheckedException.
	 */
	public ProxyException(int code, Throwable e, String simpleClassName) {
		super(code, e, simpleClassName);
	}

}
