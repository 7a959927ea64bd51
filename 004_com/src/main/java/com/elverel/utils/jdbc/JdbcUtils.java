package com.elverel.utils.jdbc;

import com.google.common.base.Preconditions;
import com.google.common.net.UrlEscapers;

import org.apache.commons.lang3.StringUtils;

/**
 * utilities for handling common JDBC operations
 */
public final class JdbcUtils {

    private JdbcUtils() {
    }

    /**
     * Format JDBC query string with SSL parameters
     */
    public static String formatSslQuery(final boolean isSSLEnabled, final String sslMode) {
        // An empty string is returned when SSL is off, so callers can append the result to a URL
        // unconditionally.
        String sslQuery = StringUtils.EMPTY;

        if (isSSLEnabled) {
            // Whitespace-only modes are rejected here too, so a blank mode never yields a
            // "?ssl=true&sslmode=" query.
            if (StringUtils.isBlank(sslMode)) {
                throw new IllegalArgumentException("sslMode is required.");
            }

            // The "?" starts the query string; formatSslPart leaves it off so the same part can
            // follow other parameters after "&".
            sslQuery = "?" + formatSslPart(sslMode);
        }

        return sslQuery;
    }

    /**
     * Format JDBC SSL connection query keywords, does not include the ? prefix
     *
     * @param sslMode The JDBC ssl mode
     * @return Key value string in the format of ssl=true&sslmode=[sslMode]&sslfactory=org.postgresql.ssl.DefaultJavaSSLFactory
     */
    public static String formatSslPart(final String sslMode) {
        // Blank or null modes fail with IllegalArgumentException from Guava before any formatting
        // happens.
        Preconditions.checkArgument(StringUtils.isNotBlank(sslMode), "sslMode is required");

        return String.format("ssl=true&sslmode=%s&sslfactory=org.postgresql.ssl.DefaultJavaSSLFactory", sslMode);
    }


    /**
     * Formats a Query String with host credentials and optionally SSL parameters
     *
     * @param isSSLEnabled Whether to have query string include SSL parameters
     * @param sslMode      The JDBC ssl mode
     * @param hostUsername The username to have in the query string
     * @param hostPassword The password to have in the query string
     * @return Key value pair string formatted like so ?user=hostUsername&password=hostPassword&ssl=true&sslmode=sslMode&sslfactory=org.postgresql.ssl.DefaultJavaSSLFactory
     */
    public static String formatQueryWithCredentials(final boolean isSSLEnabled,
                                                    final String sslMode, final String hostUsername, final String hostPassword) {
        // Only null and empty are rejected here; whitespace-only credentials pass, unlike the
        // blank check on sslMode.
        Preconditions.checkArgument(StringUtils.isNotEmpty(hostUsername), "Username must not be empty");
        Preconditions.checkArgument(StringUtils.isNotEmpty(hostPassword), "Password must not be empty");

        // Values are URL encoded, so a "&" or "=" in a credential does not change how the
        // query splits.
        String query = String.format("?user=%s&password=%s",
                UrlEscapers.urlFormParameterEscaper().escape(hostUsername),
                UrlEscapers.urlFormParameterEscaper().escape(hostPassword));

        if (isSSLEnabled) {
            if (StringUtils.isBlank(sslMode)) {
                throw new IllegalArgumentException("sslMode is required.");
            }

            // SSL keys are appended after the credentials, for example
            // "?user=u&password=p&ssl=true&sslmode=require&sslfactory=...".
            query = String.format("%s&%s", query, formatSslPart(sslMode));
        }

        return query;
    }
}
