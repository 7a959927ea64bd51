// Stand-in for SAP JCo 3 (not served on Maven Central): only the members 003_de's sap3 adapter calls;
// the functions run against the in-process backend local.stubs.sap.Backend.
package com.sap.conn.jco;

public class JCoException extends Exception {
    public static final int JCO_ERROR_LOGON_FAILURE = 103;
    public static final int JCO_ERROR_FUNCTION_NOT_FOUND = 122;
    public static final int JCO_ERROR_CONFIGURATION = 121;
    private final int group;
    private final String key;

    public JCoException(int group, String key, String message) {
        super(message);
        this.group = group;
        this.key = key;
    }

    public int getGroup() {
        return group;
    }

    public String getKey() {
        return key;
    }

    @Override
    public String toString() {
        return key + " (" + group + "): " + getMessage();
    }
}
