package com.elverel.utils.preconditions;

import com.elverel.utils.validation.IterableValidations;
import com.elverel.utils.validation.exceptions.ExceptionThrower;
import com.elverel.utils.validation.exceptions.ValidationException;

/**
 * Iterable based precondition checks.
 *
 */
public class IterablePreconditions {
    /**
     * Shared static thrower; failures surface as ValidationException built by the precondition
     * thrower.
     */
    private static ExceptionThrower<ValidationException> s_thrower = ExceptionThrower.preconditionErrorThrower();
    private static IterableValidations s_validations = new IterableValidations(s_thrower);

    /**
     * Ensures that an iterable contains elements.
     *
     * @param iterable the iterable to check
     * @throws ValidationException if the given iterable is null or empty
     */
    public static void requireNotNullOrEmpty(final Iterable<?> iterable) {
        // All overloads delegate to the same validator and differ only in the name and message
        // used on failure.
        s_validations.validateNotNullOrEmpty(iterable);
    }

    /**
     * Ensures that an iterable contains elements.
     *
     * @param iterable the iterable to check
     * @param name the name of the iterable to check
     * @throws ValidationException if the given iterable is null or empty
     */
    public static void requireNotNullOrEmpty(final Iterable<?> iterable, final String name) {
        s_validations.validateNotNullOrEmpty(iterable, name);
    }

    /**
     * Ensures that an iterable contains elements.
     *
     * @param iterable the iterable to check
     * @param name the name of the iterable to check
     * @param message additional information about the condition checked
     * @throws ValidationException if the given iterable is null or empty
     */
    public static void requireNotNullOrEmpty(final Iterable<?> iterable, final String name, final Object message) {
        s_validations.validateNotNullOrEmpty(iterable, name, message);
    }
}
