/*
 * Service exception that holds an integer return code, passes it to addMessage under the key "RC"
 * and keeps it for getRC.
 */
package de.ixnovo.Kai.exception;

import de.ixnovo.Exceptions.ServiceException;

public class IpLen10Exception extends ServiceException {

	private final int rc;

	public IpLen10Exception(String message, int rc) {
		super(message);
		addMessage("RC", rc);
		this.rc = rc;
	}

	public int getRC() {
		return rc;
	}

}
