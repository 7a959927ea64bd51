// Stand-in for the install4j runtime (not served): one <entry newVersion="..." fileName="..."/> of an update descriptor.
package com.install4j.api.update;

public class UpdateDescriptorEntry {

    private final String newVersion;
    private final String fileName;

    UpdateDescriptorEntry(String newVersion, String fileName) {
        this.newVersion = newVersion;
        this.fileName = fileName;
    }

    public String getNewVersion() {
        return newVersion;
    }

    public String getFileName() {
        return fileName;
    }

    @Override
    public String toString() {
        return newVersion + " (" + fileName + ")";
    }
}
