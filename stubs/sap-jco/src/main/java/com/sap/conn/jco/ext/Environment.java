// Stand-in for SAP JCo 3 (not served on Maven Central): only the members 003_de's sap3 adapter calls;
// the functions run against the in-process backend local.stubs.sap.Backend.
package com.sap.conn.jco.ext;

import local.stubs.sap.Destination;

public final class Environment {
    private Environment() {
    }

    /** Only one provider may be registered, as with the real library. */
    public static void registerDestinationDataProvider(DestinationDataProvider provider) {
        Destination.register(provider);
    }

    public static void unregisterDestinationDataProvider(DestinationDataProvider provider) {
        Destination.unregister(provider);
    }

    public static boolean isDestinationDataProviderRegistered() {
        return Destination.isRegistered();
    }
}
