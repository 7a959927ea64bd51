// Stand-in for SAP JCo 3 (not served on Maven Central): only the members 003_de's sap3 adapter calls;
// the functions run against the in-process backend local.stubs.sap.Backend.
package com.sap.conn.jco;

public interface JCoMetaData {
    int TYPE_CHAR = 0;
    int TYPE_DATE = 1;
    int TYPE_BCD = 2;
    int TYPE_TIME = 3;
    int TYPE_BYTE = 4;
    int TYPE_NUM = 6;
    int TYPE_FLOAT = 7;
    int TYPE_INT = 8;
    int TYPE_INT2 = 9;
    int TYPE_INT1 = 10;
    int TYPE_STRUCTURE = 17;
    int TYPE_TABLE = 99;
    int TYPE_STRING = 29;

    String getName();

    int getFieldCount();

    String getName(int index);

    boolean hasField(String name);

    int getType(int index);

    String getTypeAsString(int index);

    String getTypeAsString(String name);

    int getLength(int index);

    String getDescription(int index);

    JCoMetaData getRecordMetaData(int index);
}
