// Stand-in for SAP JCo 3 (not served on Maven Central): only the members 003_de's sap3 adapter calls;
// the functions run against the in-process backend local.stubs.sap.Backend.
package com.sap.conn.jco;

import local.stubs.sap.Destination;

public final class JCoDestinationManager {
    private JCoDestinationManager() {
    }

    /** The destination whose logon properties the registered DestinationDataProvider holds under that name. */
    public static JCoDestination getDestination(String name) throws JCoException {
        return Destination.get(name);
    }
}
