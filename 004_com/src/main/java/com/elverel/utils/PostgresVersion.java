/*
 * Parses a dot-separated Postgres version string into ints and exposes its major and minor parts.
 * A first number of 10 or more is the whole major version, with the second as minor; below 10 the
 * first two numbers form the major and the third is the minor. The constructor enforces the part
 * count, so the getters can index freely.
 */
package com.elverel.utils;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Strings;

import java.security.InvalidParameterException;
import java.util.Arrays;

import org.apache.commons.lang3.ArrayUtils;

public class PostgresVersion {

    public static class InvalidPostgresVersionFormatException extends RuntimeException {
        public InvalidPostgresVersionFormatException(String message, Throwable e) {
            super(message, e);
        }
    }

    private int[] m_version;

    public PostgresVersion(String pgVersion) {
        // Null and empty are rejected here; a blank string passes this check and fails in parsing
        // instead.
        if (Strings.isNullOrEmpty(pgVersion)) {
            String msg = String.format("Invalid argument value. pgVersion = '%s'", pgVersion == null ? "null" : pgVersion);
            throw new InvalidParameterException(msg);
        }
        try {
            m_version = getSplittedVersion(pgVersion.trim());
        } catch (RuntimeException ex) {
            String msg = String.format("Cannot create PostgresVersion instance from parameter pgVersion = '%s': %s", pgVersion, ex.getMessage());
            throw new InvalidPostgresVersionFormatException(msg, ex);
        }
    }

    public Boolean areMajorVersionEqual(PostgresVersion otherVersion) {
        int[] thisMajor = getMajorVersion();
        int[] otherMajor = otherVersion.getMajorVersion();
        return Arrays.equals(thisMajor, otherMajor);
    }

    @Override
    public String toString() {
        return org.apache.commons.lang3.StringUtils.join(ArrayUtils.toObject(m_version), ".");
    }

    @VisibleForTesting
    int[] getMajorVersion() {
        // for Postgres >= 10, the major version consists of a single number.
        // for Postgres < 10, the major version consists of 2 elements.
        return m_version[0] >= 10 ? new int[]{m_version[0]} : new int[]{m_version[0], m_version[1]};
    }

    @VisibleForTesting
    public int getMinorVersion() {
        return m_version[0] >= 10 ? m_version[1] : m_version[2];
    }

    private static int[] getSplittedVersion(String pgVersion) {

        String[] splittedVersion = pgVersion.split("\\.");
        int[] version = new int[splittedVersion.length];
        for (int i = 0; i < splittedVersion.length; i++) {
            version[i] = Integer.parseInt(splittedVersion[i]);
        }
        // E.g. "9.6" throws because it needs three parts, while "10.1" and "9.6.3" pass; parts
        // beyond the minimum are kept.
        int minVersionLength = version[0] >= 10 ? 2 : 3;
        if (version.length < minVersionLength) {
            throw new IllegalArgumentException("Invalidly formatted Postgres version");
        }
        return version;
    }
}
