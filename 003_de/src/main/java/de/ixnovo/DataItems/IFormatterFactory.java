package de.ixnovo.DataItems;

/**
 * Hands out the formatter currently chosen, e.g. the inventory number format of a company code.
 */
public interface IFormatterFactory {
    IFormatter getFormatter();

    void setFormatter(String className);
}
