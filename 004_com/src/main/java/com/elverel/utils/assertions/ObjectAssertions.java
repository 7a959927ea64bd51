package com.elverel.utils.assertions;

import com.elverel.utils.validation.ObjectValidations;
import com.elverel.utils.validation.exceptions.ExceptionThrower;
import com.elverel.utils.validation.exceptions.InvalidInternalStateException;

public class ObjectAssertions
{
  private static ExceptionThrower<InvalidInternalStateException> s_thrower = ExceptionThrower.internalErrorThrower();

  private static ObjectValidations s_validations = new ObjectValidations(s_thrower);

  /**
   * Asserts that <code>value</code> is null.
   *
   * @throws InvalidInternalStateException if the assertion fails
   */
  public static void assertNull(Object value)
  {
    s_validations.validateNull(value);
  }

  /**
   * Asserts that <code>object</code> is null.
   *
   * @throws InvalidInternalStateException if the assertion fails
   */
  public static void assertNull(Object object, String name)
  {
    s_validations.validateNull(object, name);
  }

  /**
   * Asserts that <code>object</code> is null.
   *
   * @throws InvalidInternalStateException if the assertion fails
   */
  public static void assertNull(Object object, String name, Object message)
  {
    s_validations.validateNull(object, name, message);
  }

  /**
   * Asserts that <code>object</code> is not null.
   *
   * @throws InvalidInternalStateException if the assertion fails
   */
  public static void assertNotNull(Object object)
  {
    s_validations.validateNotNull(object);
  }

  /**
   * Asserts that <code>object</code> is not null.
   *
   * @throws InvalidInternalStateException if the assertion fails
   */
  public static void assertNotNull(Object object, String name)
  {
    s_validations.validateNotNull(object, name);
  }

  /**
   * Asserts that <code>object</code> is not null.
   *
   * @throws InvalidInternalStateException if the assertion fails
   */
  public static void assertNotNull(Object object, String name, Object message)
  {
    s_validations.validateNotNull(object, name, message);
  }

  /**
   * Asserts that <code>condition</code> is false.
   *
   * @throws InvalidInternalStateException if the assertion fails
   */
  public static void assertFalse(boolean condition)
  {
    s_validations.validateFalse(condition, "condition");
  }

  /**
   * Asserts that <code>condition</code> is false.
   *
   * @throws InvalidInternalStateException if the assertion fails
   */
  public static void assertFalse(boolean condition, String name)
  {
    s_validations.validateFalse(condition, name, "is true");
  }

  /**
   * Asserts that <code>condition</code> is false.
   *
   * @throws InvalidInternalStateException if the assertion fails
   */
  public static void assertFalse(boolean condition, String name, Object message)
  {
    s_validations.validateFalse(condition, name, message);
  }

  /**
   * Asserts that <code>condition</code> is true.
   *
   * @throws InvalidInternalStateException if the assertion fails
   */
  public static void assertTrue(boolean condition)
  {
    s_validations.validateTrue(condition, "condition");
  }

  /**
   * Asserts that <code>condition</code> is true.
   *
   * @throws InvalidInternalStateException if the assertion fails
   */
  public static void assertTrue(boolean condition, String name)
  {
    s_validations.validateTrue(condition, name, "is false");
  }

  /**
   * Asserts that <code>condition</code> is true.
   *
   * @throws InvalidInternalStateException if the assertion fails
   */
  public static void assertTrue(boolean condition, String name, Object message)
  {
    s_validations.validateTrue(condition, name, message);
  }
}
