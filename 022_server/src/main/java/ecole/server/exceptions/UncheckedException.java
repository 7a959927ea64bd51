/*
 * A runtime exception that wraps a cause with an integer code. It records the cause chain as a
 * list of class-name and message pairs. It also records the first stack frame of the cause that
 * lies in a named class. getMessage, printStackTrace and toString all render these fields as one
 * string, with the cause chain written as JSON.
 */
package ecole.server.exceptions;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.List;

/**
*
* Traduit une exception en une autre exception.
* 
*/
public class UncheckedException extends RuntimeException {

	private static final long serialVersionUID = -2924871763340170310L;

	private int code;
	private String trace;
	private List<ShortException> exceptions;

	public UncheckedException() {
		super();
	}

	public UncheckedException(int code, Throwable e, String simpleClassName) {
		super(e);
		this.code = code;
		// The chain starts with e itself and then follows getCause until it reaches null, so a
		// cause with no parent gives a list of one entry.
		exceptions = getErreursForException(e);
		String fileName = String.format("%s.java", simpleClassName);
		StackTraceElement[] traces = e.getStackTrace();
		boolean trouve = false;
		// The loop stops at the first frame whose file name matches. For example, simpleClassName
		// "Metier" matches "Metier.java" and produces a trace such as
		// "[Metier,getStatsForEleve,506]". If no frame matches, trace stays null.
		for (int i = 0; !trouve && i < traces.length; i++) {
			StackTraceElement trace = traces[i];
			if (fileName.equals(trace.getFileName())) {
				trouve = true;
				this.trace = String.format("[%s,%s,%s]", simpleClassName, trace.getMethodName(),
						trace.getLineNumber());
			}
		}

	}

	@Override
	public String getMessage() {
		return toString();
	}

	@Override
	public void printStackTrace() {
		// This prints only the toString summary to standard output, not the usual frame-by-frame
		// stack trace.
		System.out.println(this);
	}

	private List<ShortException> getErreursForException(Throwable th) {
		List<ShortException> exceptions = new ArrayList<>();
		Throwable cause = th;
		while (cause != null) {
			exceptions.add(new ShortException(cause.getClass().getName(), cause.getMessage()));
			cause = cause.getCause();
		}
		return exceptions;
	}

	@Override
	public String toString() {
		// A new, plain ObjectMapper serializes the ShortException list, so no filters from
		// WebConfig affect this output.
		ObjectMapper jsonMapper = new ObjectMapper();
		try {
			return String.format("[code=%s, trace=%s, exceptions=%s", code, trace,
					jsonMapper.writeValueAsString(exceptions));
		} catch (JsonProcessingException e) {
			e.printStackTrace();
		}
		return null;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public List<ShortException> getExceptions() {
		return exceptions;
	}

	public void setExceptions(List<ShortException> exceptions) {
		this.exceptions = exceptions;
	}

}
