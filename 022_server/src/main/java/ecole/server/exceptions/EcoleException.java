/*
 * The application's business exception, which takes on all of UncheckedException's code, trace and
 * cause-chain handling.
 */
package ecole.server.exceptions;

public class EcoleException extends UncheckedException {

	private static final long serialVersionUID = 1L;

	public EcoleException() {
		super();
	}

	public EcoleException(int code, Throwable e, String simpleClassName) {
		super(code, e, simpleClassName);
	}


}
