/*
 * Declares the validation modes INSERT, UPDATE, DELETE and SAVE.
 */
package de.ixnovo.Kai.shared.enumeration;

public enum ValidateMode {

    INSERT,
    UPDATE,
    DELETE,
    SAVE;

}
