package de.ixnovo.Translator;

import java.awt.Component;
import java.util.Map;

/**
 * Writes records (column name to value) into a destination with one or more sheets. A null
 * destination lets the user choose a file.
 */
public interface IWriter {
    boolean open(Component parent, Object destination) throws Exception;

    boolean open(Component parent, Object destination, boolean overwrite) throws Exception;

    /** With the columns of each sheet (sheet name to column index to name). */
    boolean open(Component parent, Object destination, Map<String, Map<Integer, String>> recordDescriptorList, boolean overwrite)
            throws Exception;

    void write(Object record) throws Exception;

    void write(String sheetName, Object record, String... additionalColumns) throws Exception;

    void close() throws Exception;

    boolean isOpen();

    void setDefaultFileName(String fileName);

    String getName();
}
