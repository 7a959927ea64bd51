/*
 * Checks that secrets are masked as eight asterisks, both in a query parameter and in the
 * user:password@host form of a connect string. Property keys match "password" regardless of case,
 * and other values pass through unchanged.
 */
package com.elverel.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Properties;

import org.junit.jupiter.api.Test;

class LogHelpersTest {
    @Test
    void secretsAreMasked() {
        assertEquals("jdbc:postgresql://h/db?user=u&password=********&ssl=true",
            LogHelpers.getSanitizedConnectString("jdbc:postgresql://h/db?user=u&password=p4ss&ssl=true"));
        assertEquals("jdbc:mariadb://u:********@h/db", LogHelpers.getSanitizedConnectString("jdbc:mariadb://u:p4ss@h/db"));
        Properties properties = new Properties();
        properties.setProperty("user", "u");
        properties.setProperty("Password", "p4ss");
        Properties sanitized = LogHelpers.getSanitizedProperties(properties);
        assertEquals("u", sanitized.getProperty("user"));
        assertEquals("********", sanitized.getProperty("Password"));
    }
}
