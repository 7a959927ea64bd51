package com.elverel.utils.preconditions;

import com.elverel.utils.validation.ObjectValidations;
import com.elverel.utils.validation.exceptions.ExceptionThrower;
import com.elverel.utils.validation.exceptions.ValidationException;

/**
 * Object based precondition checks.
 *
 */
public class ObjectPreconditions {
    /**
     * Static validator shared by every call; this class only forwards arguments.
     */
    private static ExceptionThrower<ValidationException> s_thrower = ExceptionThrower.preconditionErrorThrower();
    private static ObjectValidations s_validations = new ObjectValidations(s_thrower);

    /**
     * Ensures that an object reference is null.
     *
     * @param object the object
     * @throws ValidationException if the object is not null
     */
    public static void requireNull(final Object object) {
        s_validations.validateNull(object);
    }

    /**
     * Ensures that an object reference is null.
     *
     * @param object the object to check
     * @param name the name of the object to check
     * @throws ValidationException if the object is not null
     */
    public static void requireNull(final Object object, final String name) {
        s_validations.validateNull(object, name);
    }

    /**
     * Ensures that an object reference is null.
     *
     * @param object the object to check
     * @param name the name of the object to check
     * @param message additional information about the condition checked
     * @throws ValidationException if the object is not null
     */
    public static void requireNull(final Object object, final String name, final Object message) {
        s_validations.validateNull(object, name, message);
    }

    /**
     * Ensures that an object reference is not null.
     *
     * @param object the object the check
     * @throws ValidationException if the given object is null
     */
    public static void requireNotNull(final Object object) {
        s_validations.validateNotNull(object);
    }

    /**
     * Ensures that an object reference is not null.
     *
     * @param object the object the check
     * @param name the name of the object to check
     * @throws ValidationException if the given object is null
     */
    public static void requireNotNull(final Object object, final String name) {
        s_validations.validateNotNull(object, name);
    }

    /**
     * Ensures that an object reference is not null.
     *
     * @param object the object the check
     * @param name the name of the object to check
     * @param message additional information about the condition checked
     * @throws ValidationException if the given object is null
     */
    public static void requireNotNull(final Object object, final String name, final Object message) {
        s_validations.validateNotNull(object, name, message);
    }

    /**
     * Ensures that an expression is false
     *
     * @param expression the expression to check
     * @throws ValidationException if the given expression is true
     */
    public static void requireFalse(final boolean expression) {
        // The default name "condition" labels the failure when the caller gives none.
        s_validations.validateFalse(expression, "condition");
    }

    /**
     * Ensures that an expression is false
     *
     * @param expression the expression to check
     * @param name the name of the expression to check
     * @throws ValidationException if the given expression is true
     */
    public static void requireFalse(final boolean expression, final String name) {
        // The fixed message "is true" describes the failure when only a name is given.
        s_validations.validateFalse(expression, name, "is true");
    }

    /**
     * Ensures that an expression is false
     *
     * @param expression the expression to check
     * @param name the name of the expression to check
     * @param message additional information about the condition checked
     * @throws ValidationException if the given expression is true
     */
    public static void requireFalse(final boolean expression, final String name, final Object message) {
        s_validations.validateFalse(expression, name, message);
    }

    /**
     * Ensures that an expression is true
     *
     * @param expression the expression to check
     * @throws ValidationException if the given expression is false
     */
    public static void requireTrue(final boolean expression) {
        // Defaults mirror requireFalse: name "condition" when none is passed.
        s_validations.validateTrue(expression, "condition");
    }

    /**
     * Ensures that an expression is true
     *
     * @param expression the expression to check
     * @param name the name of the expression to check
     * @throws ValidationException if the given expression is false
     */
    public static void requireTrue(final boolean expression, final String name) {
        // The fixed message "is false" is used when only a name is given.
        s_validations.validateTrue(expression, name, "is false");
    }

    /**
     * Ensures that an expression is true
     *
     * @param expression the expression to check
     * @param name the name of the expression to check
     * @param message additional information about the condition checked
     * @throws ValidationException if the given expression is false
     */
    public static void requireTrue(final boolean expression, final String name, final Object message) {
        s_validations.validateTrue(expression, name, message);
    }
}
