/*
 * Static checks on whether a string holds any non-whitespace character; null counts as not set.
 */
package de.solnotor.helper;

public class StringHelper {

    private StringHelper() {
        // hide default constructor
    }

    public static boolean isSet(String value) {
        return (value != null && !value.trim().isEmpty());
    }

    public static boolean isNotSet(String value) {
        return (value == null || value.trim().isEmpty());
    }
}
