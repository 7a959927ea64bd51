package com.elverel.utils.validation;

import com.elverel.utils.conditions.Condition;
import com.elverel.utils.validation.exceptions.ExceptionThrower;
import com.elverel.utils.validation.utils.StringUtils;

/**
 * Validates the state or value of a String.
 */
public class StringValidations {
    private final ExceptionThrower m_exceptionThrower;

    public StringValidations(ExceptionThrower exceptionThrower) {
        m_exceptionThrower = exceptionThrower;
    }

    /**
     * Passes no name. The default message is "cannot be null or empty".
     */
    public void validateNotNullOrEmpty(String string) {
        validateNotNullOrEmpty(string, null);
    }

    /**
     * Validates that the provided String is not null or empty.
     */
    public void validateNotNullOrEmpty(String string, String name) {
        validateNotNullOrEmpty(string, name, "cannot be null or empty");
    }

    /**
     * Validates that the provided String is not null or empty. If the validation fails, the returns
     * customized error message.
     */
    public void validateNotNullOrEmpty(String string, String name, Object message) {
        // An empty string fails, but a string of only spaces passes; validateNotNullOrBlank covers
        // that case.
        m_exceptionThrower.throwIfTrue(Condition.isNullOrEmpty(string), name, message);
    }

    public void validateNotNullOrBlank(String string) {
        validateNotNullOrBlank(string, null);
    }

    /**
     * Validates that the provided String is not null or only contains blank characters.
     */
    public void validateNotNullOrBlank(String string, String name) {
        validateNotNullOrBlank(string, name, "cannot be null or blank");
    }

    /**
     * Validates that the provided String is not null or only contains blank characters. If the
     * validation fails, the returns customized error message.
     */
    public void validateNotNullOrBlank(String string, String name, Object message) {
        // Only the trimmed form is tested, and the caller's string is left as it is. The caller's
        // message is passed through unchanged.
        validateNotNullOrEmpty(StringUtils.trimToEmpty(string), name, message);
    }

    /**
     * Passes no name. The default message reports the actual length.
     */
    public void validateMinLength(String string, int minimumLength) {
        validateMinLength(string, minimumLength, null);
    }

    /**
     * Validates that the provided String is at least as long as the minimum length. Note that a null
     * string will have a length of zero.
     *
     * @param string The string in question
     * @param minimumLength The minimum acceptable length
     * @param name A name to add to the error message for this validation
     */
    public void validateMinLength(String string, int minimumLength, String name) {
        // The message is formatted before the check, even when the string passes. For example,
        // "ab" with minimum 3 gives "2 characters is shorter than the 3 character minimum".
        validateMinLength(string, minimumLength, name,
                String.format("%d characters is shorter than the %d character minimum",
                        StringUtils.strLen(string), minimumLength));
    }

    /**
     * Validates that the provided String is at least as long as the minimum length. Note that a null
     * string will have a length of zero. If the validation fails, the returned error message is
     * customized.
     *
     * @param string The string in question
     * @param minimumLength The minimum acceptable length
     * @param name A name to add to the error message for this validation
     * @param message A custom message for this validation
     */
    public void validateMinLength(String string, int minimumLength, String name, Object message) {
        m_exceptionThrower.throwIfTrue(Condition.isShorterThan(string, minimumLength), name,
                message);
    }

    /**
     * Passes no name. The default message reports the actual length.
     */
    public void validateMaxLength(String string, int maximumLength) {
        validateMaxLength(string, maximumLength, null);
    }

    /**
     * Validates that the provided String is shorter than or equal to the maximum length. Note that a
     * null string will have a length of zero.
     *
     * @param string The string in question
     * @param maximumLength The maximum acceptable length
     * @param name A name to add to the error message for this validation
     */
    public void validateMaxLength(String string, int maximumLength, String name) {
        // The message is formatted before the check, even when the string passes. For example,
        // "abcdef" with maximum 5 gives "6 characters is longer than the 5 character maximum".
        validateMaxLength(string, maximumLength, name,
                String.format("%d characters is longer than the %d character maximum",
                        StringUtils.strLen(string), maximumLength));
    }

    /**
     * Validates that the provided String is shorter than or equal to the maximum length. Note that a
     * null string will have a length of zero. If the validation fails, the error message is
     * customized.
     *
     * @param string The string in question
     * @param maximumLength The maximum acceptable length
     * @param name A name to add to the error message for this validation
     * @param message A custom message for this validation
     */
    public void validateMaxLength(String string, int maximumLength, String name, Object message) {
        m_exceptionThrower.throwIfTrue(Condition.isLongerThan(string, maximumLength), name,
                message);
    }

    /**
     * Passes no name. The default message lists the length and both bounds.
     */
    public void validateLengthInRange(String string, int minimumLength, int maximumLength) {
        validateLengthInRange(string, minimumLength, maximumLength, null);
    }

    /**
     * Validates that the provided String's length falls between a provided maximum and minimum. Note
     * that a null string will have a length of zero.
     *
     * @param string The string in question
     * @param minimumLength The minimum acceptable length
     * @param maximumLength The maximum acceptable length
     * @param name A name to add to the error message for this validation
     */
    public void validateLengthInRange(String string, int minimumLength, int maximumLength,
            String name) {
        // The message is formatted before the check. For example, "abcdef" with range 2 to 4 gives
        // "6 characters is outside the acceptable range [2, 4]".
        validateLengthInRange(string, minimumLength, maximumLength, name, String.format(
                "%d characters is outside the acceptable range [%d, %d]",
                StringUtils.strLen(string), minimumLength, maximumLength));
    }

    /**
     * Validates that the provided String's length falls between a provided maximum and minimum. Note
     * that a null string will have a length of zero. If the validation fails, the error message is
     * customized.
     *
     * @param string The string in question
     * @param minimumLength The minimum acceptable length
     * @param maximumLength The maximum acceptable length
     * @param name A name to add to the error message for this validation
     * @param message A custom message for this validation
     */
    public void validateLengthInRange(String string, int minimumLength, int maximumLength,
            String name, Object message) {
        m_exceptionThrower.throwIfTrue(
                !Condition.isLengthBetween(string, minimumLength, maximumLength), name, message);
    }

    /**
     * Defaults the name to "string".
     */
    public void validateMatches(String string, String regex) {
        validateMatches(string, regex, "string");
    }

    /**
     * Validates that the provided String matches a regex using String.matches.
     *
     * Performance Note: String.matches compiles the regex on every call. For frequently used or
     * complex patterns, consider pre-compiling them with the standard library regex utilities.
     *
     * @param string The string in question
     * @param regex The regex to test the string against
     * @param name A name to add to the error message for this validation
     */
    public void validateMatches(String string, String regex, String name) {
        // The regex text goes into the message, so it appears in the error.
        validateMatches(string, regex, name, "does not match pattern " + regex);
    }

    /**
     * @param string The string in question
     * @param regex The regex to test the string against
     * @param name A name to add to the error message for this validation
     * @param message A custom message for this validation
     *
     * @see #validateMatches(String, String, String) for notes on constraints on what kind of regular
     * expressions can and cannot be passed into this function.
     */
    public void validateMatches(String string, String regex, String name, Object message) {
        // String.matches needs the whole string to match: "abc" fails against "b" but passes
        // against ".*b.*". A null string throws NullPointerException and an invalid regex throws
        // PatternSyntaxException, both directly rather than through the thrower.
        m_exceptionThrower.throwIfTrue(!string.matches(regex), name, message);
    }

    public void validateNotMatches(String string, String regex) {
        // Defaults the name to "string".
        validateNotMatches(string, regex, "string");
    }

    /**
     * Given a string and a regex, assert that this string DOES NOT match this regex. For an example
     * see validateMatches().
     *
     * @param string The string in question
     * @param regex The regex to test the string against
     * @param name A name to add to the error message for this validation
     */
    public void validateNotMatches(String string, String regex, String name) {
        validateNotMatches(string, regex, name, "matches pattern " + regex);
    }

    /**
     * Given a string and a regex, assert that this string DOES NOT match this regex. For an example
     * see validateMatches().
     *
     * @param string The string in question
     * @param regex The regex to test the string against
     * @param name A name to add to the error message for this validation
     * @param message A custom message for this validation
     */
    public void validateNotMatches(String string, String regex, String name, Object message) {
        // Fails only on a whole-string match, so "abc" passes against "b". A null string or an
        // invalid regex throws directly, as in validateMatches.
        m_exceptionThrower.throwIfTrue(string.matches(regex), name, message);
    }
}
