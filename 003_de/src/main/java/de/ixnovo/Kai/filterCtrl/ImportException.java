/*
 * Import failure holding a severity, a key and its own message. The two-argument constructor sets
 * severity to "INF", and getMessage returns the stored message rather than the Throwable one.
 */
package de.ixnovo.Kai.filterCtrl;

public class ImportException
		extends Exception
{
	private String severity;
	private String key;
	private String message;
	private String record;
	
	public ImportException(String severity, String key, String message) {
		this.severity = severity;
		this.key = key;
		this.message = message;
	}
	
	public ImportException(String key, String message) {
		this("INF", key, message);
	}
	
	public String getSeverity() {
		return severity;
	}
	
	public String getKey() {
		return key;
	}
	
	@Override
	public String getMessage() {
		return message;
	}
	
	public String getRecord() {
		return record;
	}
}
