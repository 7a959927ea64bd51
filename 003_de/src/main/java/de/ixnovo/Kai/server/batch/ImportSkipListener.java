/*
 * Forwards skipped items and their errors to an ErrorWriter so rejected input ends up in the error
 * output.
 */
package de.ixnovo.Kai.server.batch;

import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.Kai.exception.ExcelImportException;

import org.springframework.batch.core.annotation.OnSkipInRead;
import org.springframework.batch.core.annotation.OnSkipInWrite;

public class ImportSkipListener<T> {
	private final ErrorWriter<T> errorWriter;

	public ImportSkipListener(ErrorWriter<T> errorWriter) {
		this.errorWriter = errorWriter;
	}

	@OnSkipInRead
	public void onSkipInRead(Throwable t) throws Exception {
		// Only read errors carrying source data are forwarded, with no item; every read error is
		// logged.
		if(t instanceof ExcelImportException)
			errorWriter.write(null, t);
		B2Protocol.getInstance().error(t);
	}

	@OnSkipInWrite
	public void onSkipInWrite(T item, Throwable t) throws Exception {
		errorWriter.write(item, t);
	}
}
