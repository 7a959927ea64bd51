package de.ixnovo.DataItems;

/**
 * Converts a field between its stored (internal) form and the form a user reads and types.
 */
public interface IFormatter {
    /** Stored form to display form. */
    String formatOutput(String in);

    /** Typed form to stored form. */
    String parseInput(String in);

    /** Length of the stored form. */
    int getSize();
}
