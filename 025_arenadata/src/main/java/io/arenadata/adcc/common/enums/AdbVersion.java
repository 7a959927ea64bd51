/*
 * Maps ADB major version numbers 6 and 7 to enum constants; fromValue scans values() in order and
 * throws IllegalArgumentException for any other number, e.g. 5.
 */
package io.arenadata.adcc.common.enums;

/**
 * ADB Versions
 */
public enum AdbVersion {
    ADB_VERSION_6(6),
    ADB_VERSION_7(7);

    private final int value;

    public static AdbVersion fromValue(int value) {
        for (AdbVersion version : AdbVersion.values()) {
            if (version.getValue() == value) {
                return version;
            }
        }
        throw new IllegalArgumentException("Unknown ADB version: " + value);
    }

    public int getValue() {
        return value;
    }

    AdbVersion(int value) {
        this.value = value;
    }
}
