package com.elverel.utils.validation.utils;

import com.elverel.utils.validation.exceptions.ValidationException;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.DoubleAccumulator;
import java.util.concurrent.atomic.DoubleAdder;
import java.util.concurrent.atomic.LongAccumulator;
import java.util.concurrent.atomic.LongAdder;

import javax.annotation.Nonnull;

/**
 * This class provides methods for evaluating numeric classes and accepts classes deeper into
 * the hierarchy where appropriate, such as an {@link AtomicLong} where a {@link Long} was requested.
 */
public class NumberComparator
{
    //===========================================================================
    // Static public methods

    // This method can eventually be expanded to deal with other comparable Number sub-classes
    public static int compare(Number a, Number b)
    {
        // Null on either side is rejected instead of being ordered first or last.
        if (a == null || b == null) throw new ValidationException("Cannot compare numeric values if one or both are null");

        // The branch is chosen by the type of a alone; each helper then dispatches on the type of
        // b.
        if (isWholeNumber(a))
        {
            return compareLongToNumber(a.longValue(), b);
        }
        else if (isContinuous(a))
        {
            return compareDoubleToNumber(a.doubleValue(), b);
        }
        else if (a instanceof BigDecimal)
        {
            return compareBigDecimalToNumber((BigDecimal)a, b);
        }
        else if (a instanceof BigInteger)
        {
            return compareBigIntegerToNumber((BigInteger)a, b);
        }
        else    // Everything is presumably derived from Number, so we can finally put it into a BigDecimal (especially if it's derived from a String)
        {
            return compareNumbersAsBigDecimal(a, b);
        }
    }

    /**
     * Divisor shared by the BigInteger and BigDecimal parity checks.
     */
    private static final BigInteger TWO = BigInteger.valueOf(2);

    // This is NOT intended to be a comprehensive mathematical even/odd evaluator
    // It relies on the .longValue and BigDecimal.toBigIntegerExact methods, so if anything more complex
    // is expected then that will need to be built out.
    public static boolean isEven(Number n)
    {
        if (n == null) throw new ValidationException("Cannot evaluate a null number");

        if (isWholeNumber(n))
        {
            // abs is needed because Java's % keeps the sign of the dividend, so -3 % 2 is -1, not
            // 1. Long.MIN_VALUE stays negative under abs but is even, so its % 2 is still 0.
            return (Math.abs(n.longValue()) % 2) == 0;
        }
        else if (n instanceof BigInteger)
        {
            return ((BigInteger)n).abs().mod(TWO).equals(BigInteger.ZERO);
        }
        else
        {
            BigDecimal d = (n instanceof  BigDecimal) ? (BigDecimal) n : unknownToBigDecimal(n);
            try
            {
                // toBigIntegerExact throws when there is a nonzero fraction, so 4.0 counts as even
                // but 4.5 does not. Unparseable input throws NumberFormatException from
                // unknownToBigDecimal before reaching this try.
                return d.toBigIntegerExact().abs().mod(TWO).equals(BigInteger.ZERO);
            }
            catch (Exception e)
            {
                // If this isn't an integer type then it's not divisible by 2 and so it's not even
                return false;
            }
        }
    }

    // This is NOT intended to be a comprehensive mathematical even/odd evaluator
    // It relies on the .longValue and BigDecimal.toBigIntegerExact methods, so if anything more complex
    // is expected then that will need to be built out.
    public static boolean isOdd(Number n)
    {
        if (n == null) throw new ValidationException("Cannot evaluate a null number");

        // Double and Float take the BigDecimal path through their toString, so 3.0 is odd. NaN or
        // Infinity cannot be parsed and throw.
        if (isWholeNumber(n))
        {
            return (Math.abs(n.longValue()) % 2) == 1;
        }
        else if (n instanceof BigInteger)
        {
            return ((BigInteger)n).abs().mod(TWO).equals(BigInteger.ONE);
        }
        else
        {
            BigDecimal d = (n instanceof BigDecimal) ? (BigDecimal)n : unknownToBigDecimal(n);

            try
            {
                return d.toBigIntegerExact().abs().mod(TWO).equals(BigInteger.ONE);
            }
            catch (Exception e)
            {
                // If this isn't an integer type then it's not divisible by 2 and so it's not odd
                return false;
            }
        }
    }

    //============================================================================
    // Package scoped static utility method

    static boolean isWholeNumber(Number num)
    {
        return
                num instanceof Integer ||
                num instanceof Long ||
                num instanceof Short ||
                num instanceof Byte ||
                num instanceof AtomicLong ||
                num instanceof AtomicInteger ||
                num instanceof LongAccumulator ||
                num instanceof LongAdder;
    }
    /**
     * Types whose doubleValue gives their exact value.
     */
    static boolean isContinuous(Number num)
    {
        return
                num instanceof Double ||
                num instanceof Float ||
                num instanceof DoubleAccumulator ||
                num instanceof DoubleAdder;
    }

    //============================================================================
    // Private static utility methods

    private static int compareLongToNumber(@Nonnull Long a, @Nonnull Number b)
    {
        if (isWholeNumber(b))
        {
            // a is boxed to Long here, so this compares exactly with no rounding.
            return a.compareTo(b.longValue());
        }
        else if (isContinuous(b))
        {
            return compareLongToDouble(a, b.doubleValue());
        }
        else
        {
            return compareNumbersAsBigDecimal(a, b);
        }
    }
    private static int compareLongToDouble(long a, double b)
    {
        // a is widened to double, so longs above 2^53 can lose precision. NaN compares false both
        // ways and so yields 1.
        return (a < b) ? -1 : ((a == b) ? 0 : 1);
    }

    private static int compareDoubleToNumber(@Nonnull Double a, @Nonnull Number b)
    {
        if (isContinuous(b))
        {
            // Double.compareTo orders NaN above every value and -0.0 below 0.0, unlike the
            // primitive operators in compareDoubleToLong.
            return a.compareTo(b.doubleValue());
        }
        else if (isWholeNumber(b))
        {
            return compareDoubleToLong(a, b.longValue());
        }
        else
        {
            return compareNumbersAsBigDecimal(a, b);
        }
    }
    private static int compareDoubleToLong(double a, long b)
    {
        return (a < b) ? -1 : ((a == b) ? 0 : 1);
    }

    private static int compareBigDecimalToNumber(@Nonnull BigDecimal a, @Nonnull Number b)
    {
        if (isContinuous(b))
        {
            // The double value goes through its toString, as in the reverse argument order, so 0.1
            // equals BigDecimal("0.1"). NaN or Infinity throws NumberFormatException.
            return a.compareTo(unknownToBigDecimal(b.doubleValue()));
        }
        else if (isWholeNumber(b))
        {
            // BigDecimal.compareTo ignores scale, so 2.00 and 2 compare equal.
            return a.compareTo(new BigDecimal(b.longValue()));
        }
        else
        {
            return a.compareTo(unknownToBigDecimal(b));
        }
    }

    // Whole numbers are compared directly; everything else goes through BigDecimal
    private static int compareBigIntegerToNumber(@Nonnull BigInteger a, @Nonnull Number b)
    {
        if (isWholeNumber(b))
        {
            // Every whole-number type fits in a long, so this conversion is exact.
            return a.compareTo(BigInteger.valueOf(b.longValue()));
        }
        else
        {
            return compareNumbersAsBigDecimal(a, b);
        }
    }

    // If we're here then both can be reasonably expected to accurately "produce" a String representation
    // which can then be converted to a BigDecimal, which we then compare
    private static int compareNumbersAsBigDecimal(@Nonnull Number a, @Nonnull Number b)
    {
        return unknownToBigDecimal(a).compareTo(unknownToBigDecimal(b));
    }

    @Nonnull
    private static BigDecimal unknownToBigDecimal(@Nonnull Number a)
    {
        // This relies on toString giving a decimal literal, which holds for the standard Number
        // types. Any parse failure is reported as a NumberFormatException with the value's text,
        // and the original cause is not kept.
        try
        {
            return new BigDecimal(a.toString());
        }
        catch (Exception e)
        {
            throw new NumberFormatException("Cannot determine the value of the number '" + a + "'");
        }
    }
}
