package de.ixnovo.Translator;

import java.awt.Component;
import java.util.List;
import java.util.Map;

/**
 * Reads records (column name to value) from a source with one or more sheets. A null source
 * lets the user choose a file.
 */
public interface IReader {
    boolean open(Component parent, Object source) throws Exception;

    void close() throws Exception;

    String getName();

    Object getSource();

    List<String> getSheetNames() throws Exception;

    String getAktiveSheet();

    List<String> getColumnNames(String sheetName);

    /** Per sheet, column index to column name. */
    Map<String, Map<Integer, String>> getColumnNamesList() throws Exception;

    int getRecordCount() throws Exception;

    int getRecordCount(String sheetName) throws Exception;

    Object getNextRecord() throws Exception;

    Object getNextRecord(String sheetName) throws Exception;

    /** The record read last. */
    Object getRecord();

    Object getRecord(String sheetName);

    /** Reads the sheet and hands each record to the row listeners. */
    void parse(String sheetName) throws Exception;

    void addRowListener(IRowListener listener);
}
