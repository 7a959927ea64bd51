/*
 * Marks an aborted import. Its message always starts with the fixed abort text, plus a colon and
 * the detail text when one is given.
 */
package de.ixnovo.Kai.filterCtrl;

public class ImportAbortException
		extends ImportException
{
	public ImportAbortException() {
		// Both key and message are null, so getMessage returns only the fixed text.
		super(null, null);
	}
	
	public ImportAbortException(String key, String message) {
		super(key, message);
	}
	
	@Override 
	public String getMessage() {
		if (super.getMessage() == null)
			return "Import abgebrochen.";
		else
			return "Import abgebrochen: " + super.getMessage();
	}
}
