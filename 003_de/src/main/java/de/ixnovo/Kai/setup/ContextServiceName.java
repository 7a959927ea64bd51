/*
 * Holds a service name and a Properties reference, passing DialogController's singleton and
 * serviceName.xml to B2XmlInternalFrameContext.
 */
package de.ixnovo.Kai.setup;

import de.ixnovo.jGoodies.B2XmlInternalFrameContext;

import java.util.Properties;

public class ContextServiceName extends B2XmlInternalFrameContext {

    /**
     * Starts as an empty string, so it is never null until something assigns null.
     */
    public String serviceName="";
    public Properties editedProperties;

    public ContextServiceName() {
        super(DialogController.getInstance(), "serviceName.xml");
    }

}
