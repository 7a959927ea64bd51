package com.elverel.utils.validation;

import com.elverel.utils.conditions.Condition;
import com.elverel.utils.validation.exceptions.ExceptionThrower;

/**
 * Validates the state or value of iterable components such as Iterables, Lists, etc.
 */
public class IterableValidations {
    private final ExceptionThrower m_exceptionThrower;
    private final ObjectValidations m_objectValidations;

    /**
     * The null checks share this thrower, so both kinds of failure surface the same way.
     */
    public IterableValidations(ExceptionThrower exceptionThrower) {
        m_exceptionThrower = exceptionThrower;
        m_objectValidations = new ObjectValidations(exceptionThrower);
    }

    /**
     * Validates that the provided iterable is not null or empty.
     *
     * @param iterable The iterable object. Any class that implements the Iterable interface will
     * work.
     */
    public void validateNotNullOrEmpty(Iterable<?> iterable) {
        // Passes no name. The default message is "cannot be null or empty".
        validateNotNullOrEmpty(iterable, null);
    }

    /**
     * Validates that the provided iterable is not null or empty.
     *
     * @param iterable The iterable object. Any class that implements the Iterable interface will
     * work.
     * @param name A name to add to the error message for this validation
     */
    public void validateNotNullOrEmpty(Iterable<?> iterable, String name) {
        validateNotNullOrEmpty(iterable, name, "cannot be null or empty");
    }

    /**
     * Validates that the provided iterable is not null or empty. If the validation fails, the
     * return error message is customized.
     *
     * @param iterable The iterable object. Any class that implements the Iterable interface will
     * work.
     * @param name A name to add to the error message for this validation.
     * @param message Custom error message
     */
    public void validateNotNullOrEmpty(Iterable<?> iterable, String name, Object message) {
        // A null iterable fails here with the default "cannot be null" message and no name. The
        // given name and message apply only to an empty iterable.
        m_objectValidations.validateNotNull(iterable);
        m_exceptionThrower.throwIfTrue(Condition.isNullOrEmpty(iterable), name, message);
    }

}
