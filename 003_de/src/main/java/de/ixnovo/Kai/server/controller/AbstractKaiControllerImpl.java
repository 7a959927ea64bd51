/*
 * Logs the runtime class name each time a controller extending this class is constructed.
 */
package de.ixnovo.Kai.server.controller;

import de.ixnovo.Basics.B2Protocol;

public class AbstractKaiControllerImpl {
	
	public AbstractKaiControllerImpl() {
		B2Protocol.getInstance().info("INSTANCE: " + this.getClass().getName());
	}
	
}
