package de.ixnovo.Translator;

/** Gets the records a reader parses, one by one; false stops the sheet. */
public interface IRowListener {
    boolean getRow(String sheetName, int rowIdx, Object row) throws Exception;
}
