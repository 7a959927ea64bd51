package com.elverel.utils.assertions;

import com.elverel.utils.validation.NumericValidations;
import com.elverel.utils.validation.exceptions.ExceptionThrower;
import com.elverel.utils.validation.exceptions.InvalidInternalStateException;

public class NumericAssertions
{
  private static ExceptionThrower<InvalidInternalStateException> s_thrower = ExceptionThrower.internalErrorThrower();

  private static NumericValidations s_validations = new NumericValidations(s_thrower);

  /**
   * Asserts that <code>value</code> is between <code>min</code> and <code>max</code>, inclusive.
   *
   * @throws InvalidInternalStateException if the assertion fails
   */
  public static void assertNumberInRange(Number value, Number min, Number max)
  {
    s_validations.validateNumberInRange(value, min, max);
  }

  /**
   * Asserts that <code>value</code> is between <code>min</code> and <code>max</code>, inclusive.
   *
   * @throws InvalidInternalStateException if the assertion fails
   */
  public static void assertNumberInRange(Number value, Number min, Number max, String name)
  {
    s_validations.validateNumberInRange(value, min, max, name);
  }

  /**
   * Asserts that <code>value</code> is between <code>min</code> and <code>max</code>, inclusive.
   *
   * @throws InvalidInternalStateException if the assertion fails
   */
  public static void assertNumberInRange(Number value, Number min, Number max, String name, Object message)
  {
    s_validations.validateNumberInRange(value, min, max, name, message);
  }
}
