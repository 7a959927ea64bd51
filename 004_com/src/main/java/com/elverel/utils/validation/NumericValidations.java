package com.elverel.utils.validation;

import com.elverel.utils.conditions.Condition;
import com.elverel.utils.validation.exceptions.ExceptionThrower;
import com.elverel.utils.validation.utils.NumberComparator;

/**
 * Validates the state or value of a Numeric. Note that these validations only support arithmetic
 * numbers, not complex numbers.
 */
public class NumericValidations {
    private final ExceptionThrower m_exceptionThrower;
    private final ObjectValidations m_objectValidations;

    public NumericValidations(ExceptionThrower exceptionThrower) {
        m_exceptionThrower = exceptionThrower;
        m_objectValidations = new ObjectValidations(exceptionThrower);
    }

    /**
     * Validates that the provided value is inclusively between the upper and lower bound.
     *
     * @param value The value in question
     * @param lowerBound The lowest acceptable value (inclusive)
     * @param upperBound The highest acceptable value (inclusive)
     */
    public void validateNumberInRange(Number value, Number lowerBound, Number upperBound) {
        // Passes no name. The failure messages still carry the value and the bound it broke.
        validateNumberInRange(value, lowerBound, upperBound, null);
    }

    /**
     * Validates that the provided value is inclusively between the upper and lower bound.
     *
     * @param value The value in question
     * @param lowerBound The lowest acceptable value (inclusive)
     * @param upperBound The highest acceptable value (inclusive)
     * @param name A name to add to the error message for this validation
     */
    public void validateNumberInRange(Number value, Number lowerBound, Number upperBound,
            String name) {
        // Each null argument fails with the default message and no name, before any comparison
        // runs.
        m_objectValidations.validateNotNull(value);
        m_objectValidations.validateNotNull(lowerBound);
        m_objectValidations.validateNotNull(upperBound);
        // The lower bound is checked first, so if lowerBound is above upperBound every value
        // fails. For example, 5 with bounds 1 and 3 reports "5 is greater than 3". Both messages
        // are built even when the value passes.
        m_exceptionThrower.throwIfTrue(NumberComparator.compare(value, lowerBound) < 0, name,
                value + " is less than " + lowerBound);
        m_exceptionThrower.throwIfTrue(NumberComparator.compare(value, upperBound) > 0, name,
                value + " is greater than " + upperBound);
    }

    /**
     * Validates that the provided value is inclusively between the upper and lower bound. If the
     * value is not between the inclusive bounds and the validation fails, the returned message is
     * customized.
     *
     * @param value The value in question
     * @param lowerBound The lowest acceptable value (inclusive)
     * @param upperBound The highest acceptable value (inclusive)
     * @param name A name to add to the error message for this validation
     * @param message Custom error message
     */
    public void validateNumberInRange(Number value, Number lowerBound, Number upperBound,
            String name, Object message) {
        // Nulls are rejected as above, with the default message, before the custom message can
        // apply.
        m_objectValidations.validateNotNull(value);
        m_objectValidations.validateNotNull(lowerBound);
        m_objectValidations.validateNotNull(upperBound);
        m_exceptionThrower.throwIfTrue(!Condition.isInRange(value, lowerBound, upperBound), name,
                message);
    }
}
