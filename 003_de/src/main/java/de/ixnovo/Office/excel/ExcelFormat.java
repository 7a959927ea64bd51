package de.ixnovo.Office.excel;

/** Excel file formats: the old binary .xls and the .xlsx of Office Open XML. */
public enum ExcelFormat {
    XLS,
    XLSX
}
