package com.elverel.utils.assertions;

import com.elverel.utils.validation.StringValidations;
import com.elverel.utils.validation.exceptions.ExceptionThrower;
import com.elverel.utils.validation.exceptions.InvalidInternalStateException;

public class StringAssertions
{
  private static ExceptionThrower<InvalidInternalStateException> s_thrower = ExceptionThrower.internalErrorThrower();

  private static StringValidations s_validations = new StringValidations(s_thrower);

  /**
   * Asserts that the string is non-null and non-empty.
   *
   * @throws InvalidInternalStateException if the assertion fails
   */
  public static void assertNotNullOrEmpty(String string)
  {
    s_validations.validateNotNullOrEmpty(string);
  }

  /**
   * Asserts that the string is non-null and non-empty.
   *
   * @throws InvalidInternalStateException if the assertion fails
   */
  public static void assertNotNullOrEmpty(String string, String name)
  {
    s_validations.validateNotNullOrEmpty(string, name);
  }

  /**
   * Asserts that the string is non-null and non-empty.
   *
   * @throws InvalidInternalStateException if the assertion fails
   */
  public static void assertNotNullOrEmpty(String string, String name, Object message)
  {
    s_validations.validateNotNullOrEmpty(string, name, message);
  }

  /**
   * Asserts that the string is non-null and non-blank (an empty string is not allowed).
   * <p/>
   * A blank string is one that is emptied after trimming
   *
   * @throws InvalidInternalStateException if the assertion fails
   */
  public static void assertNotNullOrBlank(String string)
  {
    s_validations.validateNotNullOrBlank(string);
  }

  /**
   * Asserts that the string is non-null and non-blank (an empty string is not allowed).
   * <p/>
   * A blank string is one that is emptied after trimming
   *
   * @throws InvalidInternalStateException if the assertion fails
   */
  public static void assertNotNullOrBlank(String string, String name)
  {
    s_validations.validateNotNullOrBlank(string, name);
  }

  /**
   * Asserts that the string is non-null and non-blank (an empty string is not allowed).
   * <p/>
   * A blank string is one that is emptied after trimming
   *
   * @throws InvalidInternalStateException if the assertion fails
   */
  public static void assertNotNullOrBlank(String string, String name, Object message)
  {
    s_validations.validateNotNullOrBlank(string, name, message);
  }

  /**
   * Asserts that the string has the minimum length specified.
   *
   * @throws InvalidInternalStateException if the assertion fails
   */
  public static void assertMinLength(String string, int minLength)
  {
    s_validations.validateMinLength(string, minLength);
  }

  /**
   * Asserts that the string has the minimum length specified.
   *
   * @throws InvalidInternalStateException if the assertion fails
   */
  public static void assertMinLength(String string, int min, String name)
  {
    s_validations.validateMinLength(string, min, name);
  }

  /**
   * Asserts that the string has the minimum length specified.
   *
   * @throws InvalidInternalStateException if the assertion fails
   */
  public static void assertMinLength(String string, int min, String name, Object message)
  {
    s_validations.validateMinLength(string, min, name, message);
  }

  /**
   * Asserts that the string has the maximum length specified.
   *
   * @throws InvalidInternalStateException if the assertion fails
   */
  public static void assertMaxLength(String string, int maxLength)
  {
    s_validations.validateMaxLength(string, maxLength);
  }

  /**
   * Asserts that the string has the maximum length specified.
   *
   * @throws InvalidInternalStateException if the assertion fails
   */
  public static void assertMaxLength(String string, int max, String name)
  {
    s_validations.validateMaxLength(string, max, name);
  }

  /**
   * Asserts that the string has the maximum length specified.
   *
   * @throws InvalidInternalStateException if the assertion fails
   */
  public static void assertMaxLength(String string, int max, String name, Object message)
  {
    s_validations.validateMaxLength(string, max, name, message);
  }

  /**
   * Asserts that the string has a length that falls in the range specified.
   *
   * @throws InvalidInternalStateException if the assertion fails
   */
  public static void assertLengthInRange(String string, int min, int max)
  {
    s_validations.validateLengthInRange(string, min, max);
  }

  /**
   * Asserts that the string has a length that falls in the range specified.
   *
   * @throws InvalidInternalStateException if the assertion fails
   */
  public static void assertLengthInRange(String string, int min, int max, String name)
  {
    s_validations.validateLengthInRange(string, min, max, name);
  }

  /**
   * Asserts that the string has a length that falls in the range specified.
   *
   * @throws InvalidInternalStateException if the assertion fails
   */
  public static void assertLengthInRange(String string, int min, int max, String name, Object message)
  {
    s_validations.validateLengthInRange(string, min, max, name, message);
  }

  /**
   * Asserts that the string matches the given pattern.
   *
   * @throws InvalidInternalStateException if the assertion fails
   */
  public static void assertMatches(String string, String pattern)
  {
    s_validations.validateMatches(string, pattern);
  }

  /**
   * Asserts that the string matches the given pattern.
   *
   * @throws InvalidInternalStateException if the assertion fails
   */
  public static void assertMatches(String string, String pattern, String name)
  {
    s_validations.validateMatches(string, pattern, name);
  }

  /**
   * Asserts that the string matches the given pattern.
   *
   * @throws InvalidInternalStateException if the assertion fails
   */
  public static void assertMatches(String string, String pattern, String name, Object message)
  {
    s_validations.validateMatches(string, pattern, name, message);
  }

  /**
   * Asserts that the string does not match the given pattern.
   *
   * @throws InvalidInternalStateException if the assertion fails
   */
  public static void assertNotMatches(String string, String pattern)
  {
    s_validations.validateNotMatches(string, pattern);
  }

  /**
   * Asserts that the string does not match the given pattern.
   *
   * @throws InvalidInternalStateException if the assertion fails
   */
  public static void assertNotMatches(String string, String pattern, String name)
  {
    s_validations.validateNotMatches(string, pattern, name);
  }

  /**
   * Asserts that the string does not match the given pattern.
   *
   * @throws InvalidInternalStateException if the assertion fails
   */
  public static void assertNotMatches(String string, String pattern, String name, Object message)
  {
    s_validations.validateNotMatches(string, pattern, name, message);
  }
}
