package com.elverel.utils.preconditions;

import com.elverel.utils.validation.StringValidations;
import com.elverel.utils.validation.exceptions.ExceptionThrower;
import com.elverel.utils.validation.exceptions.ValidationException;

/**
 * String based precondition checks.
 *
 */
public class StringPreconditions {
    /**
     * Checks go through StringValidations with the precondition thrower, so every failure is a
     * ValidationException.
     */
    private static ExceptionThrower<ValidationException> s_thrower = ExceptionThrower.preconditionErrorThrower();
    private static StringValidations s_validations = new StringValidations(s_thrower);

    /**
     * Ensures that a string contains characters.
     *
     * @param string the string to check
     * @throws ValidationException if the string is null or empty
     */
    public static void requireNotNullOrEmpty(final String string) {
        // Empty means zero length; use requireNotNullOrBlank to also reject whitespace-only text.
        s_validations.validateNotNullOrEmpty(string);
    }

    /**
     * Ensures that a string contains characters.
     *
     * @param string the string to check
     * @param name the name of the string to check
     * @throws ValidationException if the string is null or empty
     */
    public static void requireNotNullOrEmpty(final String string, final String name) {
        s_validations.validateNotNullOrEmpty(string, name);
    }

    /**
     * Ensures that a string contains characters.
     *
     * @param string the string to check
     * @param name the name of the string to check
     * @param message additional information about the condition checked
     * @throws ValidationException if the string is null or empty
     */
    public static void requireNotNullOrEmpty(final String string, final String name, final Object message) {
        s_validations.validateNotNullOrEmpty(string, name, message);
    }

    /**
     * Checks if a string is not null and contains at least one non-whitespace character.
     *
     * @param string the string to check
     * @throws ValidationException if the string is null or consists solely of whitespace
     */
    public static void requireNotNullOrBlank(final String string) {
        // Stricter than requireNotNullOrEmpty: "  " passes that check but fails this one.
        s_validations.validateNotNullOrBlank(string);
    }

    /**
     * Checks if a string is not null and contains at least one non-whitespace character.
     *
     * @param string the string to check
     * @param name the name of the string to check
     * @throws ValidationException if the string is null or consists solely of whitespace
     */
    public static void requireNotNullOrBlank(final String string, final String name) {
        s_validations.validateNotNullOrBlank(string, name);
    }

    /**
     * Checks if a string is not null and contains at least one non-whitespace character.
     *
     * @param string the string to check
     * @param name the name of the string to check
     * @param message additional information about the condition checked
     * @throws ValidationException if the string is null or consists solely of whitespace
     */
    public static void requireNotNullOrBlank(final String string, final String name, final Object message) {
        s_validations.validateNotNullOrBlank(string, name, message);
    }

    /**
     * Checks the length of a string is at least a minimum value
     *
     * @param string the string to check
     * @param minimum the minimum length to be matched against
     * @throws ValidationException if the length of the string is less than the minimum
     */
    public static void requireMinLength(final String string, final int minimum) {
        // How a null string is treated for length checks is decided by StringValidations.
        s_validations.validateMinLength(string, minimum);
    }

    /**
     * Checks the length of a string is at least a minimum value
     *
     * @param string the string to check
     * @param minimum the minimum length to be matched against
     * @param name the name of the string to check
     * @throws ValidationException if the length of the string is less than the minimum
     */
    public static void requireMinLength(final String string, final int minimum, final String name) {
        s_validations.validateMinLength(string, minimum, name);
    }

    /**
     * Checks the length of a string is at least a minimum value
     *
     * @param string the string to check
     * @param minimum the minimum length to be matched against
     * @param name the name of the string to check
     * @param message additional information about the condition checked
     * @throws ValidationException if the length of the string is less than the minimum
     */
    public static void requireMinLength(final String string, final int minimum, final String name, final Object message) {
        s_validations.validateMinLength(string, minimum, name, message);
    }

    /**
     * Checks the length of a string doesn't exceed a maximum value
     *
     * @param string the string to check
     * @param maximum the maximum length to be matched against
     * @throws ValidationException if the length of the string exceeds the maximum
     */
    public static void requireMaxLength(final String string, final int maximum) {
        s_validations.validateMaxLength(string, maximum);
    }

    /**
     * Checks the length of a string doesn't exceed a maximum value
     *
     * @param string the string to check
     * @param maximum the maximum length to be matched against
     * @param name the name of the string to check
     * @throws ValidationException if the length of the string exceeds the maximum
     */
    public static void requireMaxLength(final String string, final int maximum, final String name) {
        s_validations.validateMaxLength(string, maximum, name);
    }

    /**
     * Checks the length of a string doesn't exceed a maximum value
     *
     * @param string the string to check
     * @param maximum the maximum length to be matched against
     * @param name the name of the string to check
     * @param message additional information about the condition checked
     * @throws ValidationException if the length of the string exceeds the maximum
     */
    public static void requireMaxLength(final String string, final int maximum, final String name, final Object message) {
        s_validations.validateMaxLength(string, maximum, name, message);
    }

    /**
     * Checks the length of a string falls between values
     *
     * @param string the string to check
     * @param minimum the minimum length to be matched against
     * @param maximum the maximum length to be matched against
     * @throws ValidationException if the length of the string is outside the range
     */
    public static void requireLengthInRange(final String string, final int minimum, final int maximum) {
        // Both bounds are given together; whether they are inclusive is decided by
        // StringValidations.
        s_validations.validateLengthInRange(string, minimum, maximum);
    }

    /**
     * Checks the length of a string falls between values
     *
     * @param string the string to check
     * @param minimum the minimum length to be matched against
     * @param maximum the maximum length to be matched against
     * @param name the name of the string to check
     * @throws ValidationException if the length of the string is outside the range
     */
    public static void requireLengthInRange(final String string, final int minimum, final int maximum, final String name) {
        s_validations.validateLengthInRange(string, minimum, maximum, name);
    }

    /**
     * Checks the length of a string falls between values
     *
     * @param string the string to check
     * @param minimum the minimum length to be matched against
     * @param maximum the maximum length to be matched against
     * @param name the name of the string to check
     * @param message additional information about the condition checked
     * @throws ValidationException if the length of the string is outside the range
     */
    public static void requireLengthInRange(final String string, final int minimum, final int maximum, final String name, final Object message) {
        s_validations.validateLengthInRange(string, minimum, maximum, name, message);
    }

    /**
     * Checks the characters in a string match a regular expression pattern
     *
     * @param string the string to check
     * @param pattern the regular expression pattern string to be matched against
     * @throws ValidationException if the characters in the string don't match the regular expression pattern
     */
    public static void requireMatches(final String string, final String pattern) {
        // The pattern is passed as a string, so each call hands the regex text to the validator
        // again.
        s_validations.validateMatches(string, pattern);
    }

    /**
     * Checks the characters in a string match a regular expression pattern
     *
     * @param string the string to check
     * @param pattern the regular expression pattern string to be matched against
     * @param name the name of the string to check
     * @throws ValidationException if the characters in the string don't match the regular expression pattern
     */
    public static void requireMatches(final String string, final String pattern, final String name) {
        s_validations.validateMatches(string, pattern, name);
    }

    /**
     * Checks the characters in a string match a regular expression pattern
     *
     * @param string the string to check
     * @param pattern the regular expression pattern string to be matched against
     * @param name the name of the string to check
     * @param message additional information about the condition checked
     * @throws ValidationException if the characters in the string don't match the regular expression pattern
     */
    public static void requireMatches(final String string, final String pattern, final String name, final Object message) {
        s_validations.validateMatches(string, pattern, name, message);
    }

    /**
     * Checks the characters in a string don't match a regular expression pattern
     *
     * @param string the string to check
     * @param pattern the regular expression pattern string to be matched against
     * @throws ValidationException if the characters in the string match the regular expression pattern
     */
    public static void requireNotMatches(final String string, final String pattern) {
        // The inverse of requireMatches; a string matching the pattern fails.
        s_validations.validateNotMatches(string, pattern);
    }

    /**
     * Checks the characters in a string don't match a regular expression pattern
     *
     * @param string the string to check
     * @param pattern the regular expression pattern string to be matched against
     * @param name the name of the string to check
     * @throws ValidationException if the characters in the string match the regular expression pattern
     */
    public static void requireNotMatches(final String string, final String pattern, final String name) {
        s_validations.validateNotMatches(string, pattern, name);
    }

    /**
     * Checks the characters in a string don't match a regular expression pattern
     *
     * @param string the string to check
     * @param pattern the regular expression pattern string to be matched against
     * @param name the name of the string to check
     * @param message additional information about the condition checked
     * @throws ValidationException if the characters in the string match the regular expression pattern
     */
    public static void requireNotMatches(final String string, final String pattern, final String name, final Object message) {
        s_validations.validateNotMatches(string, pattern, name, message);
    }
}
