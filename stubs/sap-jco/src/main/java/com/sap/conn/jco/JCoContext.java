// Stand-in for SAP JCo 3 (not served on Maven Central): only the members 003_de's sap3 adapter calls;
// the functions run against the in-process backend local.stubs.sap.Backend.
package com.sap.conn.jco;

import local.stubs.sap.Destination;

/** Calls between begin and end on a destination run in one session, so that a commit sees the changes before it. */
public final class JCoContext {
    private JCoContext() {
    }

    public static void begin(JCoDestination destination) {
        ((Destination) destination).begin();
    }

    public static void end(JCoDestination destination) throws JCoException {
        ((Destination) destination).end();
    }

    public static boolean isStateful(JCoDestination destination) {
        return ((Destination) destination).isStateful();
    }
}
