// Stand-in for SAP JCo 3 (not served on Maven Central): only the members 003_de's sap3 adapter calls;
// the functions run against the in-process backend local.stubs.sap.Backend.
package com.sap.conn.jco;

public interface JCoParameterFieldIterator extends JCoFieldIterator {
    JCoParameterField nextParameterField();
}
