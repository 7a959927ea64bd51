/*
 * Holds the certificate dialog state: the editable paths and pass phrases with their repeat
 * fields, their values on entry, and the return code.
 */
package de.ixnovo.Kai.client.verbindungen;

import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.jGoodies.B2XmlInternalFrameContext;

/**
 * Kontext für den Dialog Zertifikate
 */
public class ContextVerbindungCert extends B2XmlInternalFrameContext {
	public String clientCertificate;
	public String clientPassword;
	public String clientPassword2;
	public String serverCertificate;
	public String serverPassword;
	public String serverPassword2;
	
	/**
	 * These are the values on entry, used to detect edits when the dialog is left.
	 */
	public String origClientCertificate;
	public String origClientPassword;
	public String origServerCertificate;
	public String origServerPassword;
	
	public String returnCode;
	
	public ContextVerbindungCert() {
		super(DialogController.getInstance(), "verbindungCert.xml");

	}
}
