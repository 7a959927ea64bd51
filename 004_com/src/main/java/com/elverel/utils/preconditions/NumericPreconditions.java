package com.elverel.utils.preconditions;

import com.elverel.utils.validation.NumericValidations;
import com.elverel.utils.validation.exceptions.ExceptionThrower;
import com.elverel.utils.validation.exceptions.ValidationException;

/**
 * Numeric based precondition checks.
 *
 */
public class NumericPreconditions {
    /**
     * Same thrower setup as the other precondition classes, so every check fails with
     * ValidationException.
     */
    private static ExceptionThrower<ValidationException> s_thrower = ExceptionThrower.preconditionErrorThrower();
    private static NumericValidations s_validations = new NumericValidations(s_thrower);

    /**
     * Checks the given number is between min and max values
     *
     * @param number the number the check
     * @param min the minimum to be matched against
     * @param max the maximum to be matched against
     * @throws ValidationException if the given number is not contained in
     * the range between min and max
     */
    public static void requireNumberInRange(final Number number, final Number min, final Number max) {
        // Inclusive or exclusive bounds and mixed Number types are decided by NumericValidations,
        // not here.
        s_validations.validateNumberInRange(number, min, max);
    }

    /**
     * Checks the given number is between min and max values
     *
     * @param number the number the check
     * @param min the minimum to be matched against
     * @param max the maximum to be matched against
     * @param name the name of the number to check
     * @throws ValidationException if the given number is not contained in the
     * range between min and max
     */
    public static void requireNumberInRange(final Number number, final Number min, final Number max, final String name) {
        s_validations.validateNumberInRange(number, min, max, name);
    }

    /**
     * Checks the given number is between min and max values
     *
     * @param number the number the check
     * @param min the minimum to be matched against
     * @param max the maximum to be matched against
     * @param name the name of the number to check
     * @param message additional information about the condition checked
     * @throws ValidationException if the given number is not contained in the
     * range between min and max
     */
    public static void requireNumberInRange(final Number number, final Number min, final Number max, final String name, final Object message) {
        s_validations.validateNumberInRange(number, min, max, name, message);
    }
}
