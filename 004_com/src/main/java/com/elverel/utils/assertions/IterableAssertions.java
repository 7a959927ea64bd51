package com.elverel.utils.assertions;

import com.elverel.utils.validation.IterableValidations;
import com.elverel.utils.validation.exceptions.ExceptionThrower;
import com.elverel.utils.validation.exceptions.InvalidInternalStateException;

public class IterableAssertions
{
  private static ExceptionThrower<InvalidInternalStateException> s_thrower = ExceptionThrower.internalErrorThrower();

  private static IterableValidations s_validations = new IterableValidations(s_thrower);

  /**
   * Asserts that <code>iterable</code> is not <code>null</code> and not empty.
   *
   * @throws InvalidInternalStateException if the assertion fails
   */
  public static void assertNotNullOrEmpty(Iterable<?> iterable)
  {
    s_validations.validateNotNullOrEmpty(iterable);
  }

  /**
   * Asserts that <code>iterable</code> is not <code>null</code> and not empty.
   *
   * @throws InvalidInternalStateException if the assertion fails
   */
  public static void assertNotNullOrEmpty(Iterable<?> iterable, String name)
  {
    s_validations.validateNotNullOrEmpty(iterable, name);
  }

  /**
   * Asserts that <code>iterable</code> is not <code>null</code> and not empty.
   *
   * @throws InvalidInternalStateException if the assertion fails
   */
  public static void assertNotNullOrEmpty(Iterable<?> iterable, String name, Object message)
  {
    s_validations.validateNotNullOrEmpty(iterable, name, message);
  }
}
