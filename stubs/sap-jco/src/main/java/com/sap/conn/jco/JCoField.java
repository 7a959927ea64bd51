// Stand-in for SAP JCo 3 (not served on Maven Central): only the members 003_de's sap3 adapter calls;
// the functions run against the in-process backend local.stubs.sap.Backend.
package com.sap.conn.jco;

public interface JCoField {
    String getName();

    int getType();

    String getTypeAsString();

    int getLength();

    String getDescription();

    Object getValue();

    String getString();

    int getInt();

    boolean isStructure();

    boolean isTable();

    JCoStructure getStructure();

    void setValue(Object value);

    void setValue(String value);
}
