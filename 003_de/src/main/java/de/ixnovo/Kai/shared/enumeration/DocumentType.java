package de.ixnovo.Kai.shared.enumeration;

/**
 * Kinds of reports.
 */
public enum DocumentType {

    STANDARD,
    PUBLIC, // ein öffentlicher Bericht eines Users
    PRIVATE // ein privater Bericht eines Users

}
