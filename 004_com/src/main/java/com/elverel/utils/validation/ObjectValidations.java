package com.elverel.utils.validation;

import com.elverel.utils.conditions.Condition;
import com.elverel.utils.validation.exceptions.ExceptionThrower;

/**
 * Validates the state or value of an Object. Can be used when an Object can represent more than one
 * class type (i.e. Number, String, etc.) or does not have a specific validator.
 */
public class ObjectValidations {
    public final ExceptionThrower m_exceptionThrower;

    public ObjectValidations(ExceptionThrower exceptionThrower) {
        m_exceptionThrower = exceptionThrower;
    }

    public void validateNull(Object object) {
        validateNull(object, null);
    }

    /**
     * Validates that the provided value is null.
     */

    public void validateNull(Object object, String name) {
        validateNull(object, name, "must be null");
    }

    /**
     * Validates that the provided value is null. If the validation fails, the returned
     * error message is customized.
     */
    public void validateNull(Object object, String name, Object message) {
        // Fails when the object is non-null.
        m_exceptionThrower.throwIfTrue(Condition.isNotNull(object), name, message);
    }

    /**
     * Passes no name. The default message is "cannot be null".
     */
    public void validateNotNull(Object object) {
        validateNotNull(object, null);
    }

    /**
     * Validates that the provided value is not null.
     */
    public void validateNotNull(Object object, String name) {
        validateNotNull(object, name, "cannot be null");
    }

    /**
     * Validates that the provided value is not null. If the validation fails, the returned
     * error message is customized.
     */
    public void validateNotNull(Object object, String name, Object message) {
        // Every validateNotNull overload ends here, and the name may be null.
        m_exceptionThrower.throwIfTrue(Condition.isNull(object), name, message);
    }

    /**
     * Validates that the provided boolean is false.
     *
     * @param value The boolean in question
     */
    public void validateFalse(boolean value) {
        // Defaults the name to "condition" so the message still has a subject.
        validateFalse(value, "condition");
    }

    /**
     * Validates that the provided boolean is false.
     *
     * @param value The boolean in question
     * @param name A name to add to the error message for this validation
     */
    public void validateFalse(boolean value, String name) {
        validateFalse(value, name, "is true");
    }

    /**
     * Validates that the provided boolean is false. If the validation fails, the returned error
     * message is customized.
     *
     * @param value The boolean in question
     * @param name A name to add to the error message for this validation
     * @param message Custom error message
     */
    public void validateFalse(boolean value, String name, Object message) {
        // Throws when value is true.
        m_exceptionThrower.throwIfTrue(value, name, message);
    }

    public void validateTrue(boolean value) {
        // Defaults the name to "condition" so the message still has a subject.
        validateTrue(value, "condition");
    }

    /**
     * Validates that the provided boolean is true.
     *
     * @param value The boolean in question
     * @param name A name to add to the error message for this validation
     */
    public void validateTrue(boolean value, String name) {
        validateTrue(value, name, "is false");
    }

    /**
     * Validates that the provided boolean is true. If the validation fails, the returned error
     * message is customized.
     *
     * @param value The boolean in question
     * @param name A name to add to the error message for this validation
     * @param message Custom error message
     */
    public void validateTrue(boolean value, String name, Object message) {
        // Throws when value is false.
        m_exceptionThrower.throwIfFalse(value, name, message);
    }

}
