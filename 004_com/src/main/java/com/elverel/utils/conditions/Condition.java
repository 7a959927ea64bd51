package com.elverel.utils.conditions;

import com.elverel.utils.validation.utils.NumberComparator;
import com.elverel.utils.validation.utils.StringUtils;

public class Condition
{
  /**
   * Returns true if the specified value is null.
   */
  public static boolean isNull(Object value)
  {
    return value == null;
  }

  /**
   * Returns true if the specified value is not null.
   */
  public static boolean isNotNull(Object value)
  {
    return !isNull(value);
  }

  /**
   * Returns <code>true</code> if <code>iterable</code> is null or does not contain any elements.
   */
  public static boolean isNullOrEmpty(Iterable<?> iterable)
  {
    return isNull(iterable) || !iterable.iterator().hasNext();
  }

  /**
   * Returns <code>true</code> if <code>iterable</code> is not null and contains elements.
   */
  public static boolean isNotNullOrEmpty(Iterable<?> iterable)
  {
    return !isNullOrEmpty(iterable);
  }

  /**
   * Returns <code>true</code> if the string is null or has zero length.
   */
  public static boolean isNullOrEmpty(String string)
  {
    return isNull(string) || string.isEmpty();
  }

  /**
   * Returns <code>true</code> if the string is not null and has a length greater than zero.
   */
  public static boolean isNotNullOrEmpty(String string)
  {
    return !isNullOrEmpty(string);
  }

  /**
   * Returns <code>true</code> if the trimmed string is null or has zero length.
   */
  public static boolean isNullOrBlank(String string)
  {
    return StringUtils.trimToEmpty(string).isEmpty();
  }

  /**
   * Returns <code>true</code> if the trimmed string is not null and has a length greater than zero.
   */
  public static boolean isNotNullOrBlank(String string)
  {
    return !isNullOrBlank(string);
  }

  /**
   * Returns <code>true</code> if the string's length is longer than the specified maximum length.
   */
  public static boolean isLongerThan(String string, int max)
  {
    return StringUtils.strLen(string) > max;
  }

  /**
   * Returns <code>true</code> if the string's length is shorter than the specified minimum length.
   */
  public static boolean isShorterThan(String string, int min)
  {
    return StringUtils.strLen(string) < min;
  }

  /**
   * Returns <code>true</code> if the string's length is inside the range specified by the maximum and minimum
   * values.
   */
  public static boolean isLengthBetween(String string, int min, int max)
  {
    return isInRange(StringUtils.strLen(string), min, max);
  }

  /**
   * Returns <code>true</code> if the string's length is not inside the range specified by the maximum and
   * minimum values. It is just as it sounds, it calls the boolean NOT on isLengthBetween.
   */
  public static boolean isLengthOutside(String string, int min, int max)
  {
    return !isLengthBetween(string, min, max);
  }

  /**
   * Returns <code>true</code> if the number is an even number.
   */
  public static boolean isEven(Number number)
  {
    return NumberComparator.isEven(number);
  }

  /**
   * Returns <code>true</code> if the number is an odd number.
   */
  public static boolean isOdd(Number number)
  {
    return NumberComparator.isOdd(number);
  }

  /**
   * Returns <code>true</code> if the number is negative.
   */
  public static boolean isNegative(Number number)
  {
    return NumberComparator.compare(0, number) > 0;
  }

  /**
   * Returns <code>true</code> if the number is 0 or greater.
   */
  public static boolean isNonNegative(Number number)
  {
    return NumberComparator.compare(0, number) <= 0;
  }

  /**
   * Returns <code>true</code> if the number is greater than 0.
   */
  public static boolean isPositive(Number number)
  {
    return NumberComparator.compare(0, number) < 0;
  }

  /**
   * Returns <code>true</code> if the number falls in the specified range (inclusive).
   */
  public static boolean isInRange(Number number, Number min, Number max)
  {
    if (number == null)
    {
      throw new NumberFormatException("Cannot check a null number against a range.");
    }
    else if (min == null || max == null)
    {
      throw new NumberFormatException("Cannot check a number against a range where min or max is null.");
    }
    else
    {
      return (NumberComparator.compare(number, min) >= 0) && (NumberComparator.compare(number, max) <= 0);
    }
  }

  /**
   * Returns <code>true</code> if the number is outside the range (inclusive).
   */
  public static boolean isOutsideRange(Number number, Number min, Number max)
  {
    return !isInRange(number, min, max);
  }
}
