// Stand-in for SAP JCo 3 (not served on Maven Central): only the members 003_de's sap3 adapter calls;
// the functions run against the in-process backend local.stubs.sap.Backend.
package com.sap.conn.jco;

public interface JCoRecord {
    JCoMetaData getMetaData();

    JCoField getField(String name);

    JCoFieldIterator getFieldIterator();

    Object getValue(String name);

    String getString(String name);

    int getInt(String name);

    JCoStructure getStructure(String name);

    JCoTable getTable(String name);

    void setValue(String name, Object value);

    void setValue(String name, String value);

    String toXML();
}
