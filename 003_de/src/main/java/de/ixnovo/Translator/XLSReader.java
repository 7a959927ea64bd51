/*
 * Reads records from an Excel workbook sheet by sheet, keeping a row cursor for each sheet so that
 * reads on several sheets can interleave. open asks for the file, loads the workbook read-only and
 * resets the cursors and the remembered records. getNextRecord reads the head row on each call,
 * skips blank rows and maps the cells to the head names, then keeps the result for getRecord. Cell
 * text comes from a DataFormatter for Germany, so numbers and dates read as Excel shows them
 * there.
 */
package de.ixnovo.Translator;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

import java.awt.Component;
import java.io.File;
import java.text.Format;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads an Excel workbook (.xlsx or .xls): each sheet's first row names the columns, each further
 * non-empty row is a record (column name to the cell's text as Excel shows it).
 */
public class XLSReader extends ReaderAdapter implements IFormatReaderWriter {

    private Workbook workbook;
    private final DataFormatter formatter = new DataFormatter(java.util.Locale.GERMANY);
    /**
     * The next row index to examine for each sheet name; a missing entry means start right below
     * the head row.
     */
    private final Map<String, Integer> nextRow = new HashMap<>();
    private final Map<String, Object> lastRecord = new HashMap<>();
    /**
     * The first sheet after open, then the sheet that getNextRecord last read; the no-argument
     * getRecordCount and getRecord use it.
     */
    private String aktiveSheet;
    protected Map<String, Format> columnFormate;

    @Override
    public boolean open(Component parent, Object source) throws Exception {
        File file = FileWriter.chooseFile(parent, source, "Excel-Import", "Import", "xlsx", null, false);
        if (file == null) return false;
        this.source = file.getPath();
        // The workbook is opened read-only with no password, and close releases it.
        workbook = WorkbookFactory.create(file, null, true);
        // Clearing here makes every new file start at its first data row on every sheet.
        nextRow.clear();
        lastRecord.clear();
        aktiveSheet = workbook.getNumberOfSheets() > 0 ? workbook.getSheetName(0) : null;
        return true;
    }

    @Override
    public void close() throws Exception {
        if (workbook != null) workbook.close();
        workbook = null;
    }

    @Override
    public String getName() {
        return "Excel-Import";
    }

    @Override
    public List<String> getSheetNames() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < workbook.getNumberOfSheets(); i++) names.add(workbook.getSheetName(i));
        return names;
    }

    @Override
    public String getAktiveSheet() {
        return aktiveSheet;
    }

    private Sheet sheet(String name) throws Exception {
        Sheet s = workbook.getSheet(name);
        // getColumnNames answers an unknown sheet with an empty list, but counting and reading
        // fail with this message.
        if (s == null) throw new Exception("Tabellenblatt " + name + " nicht vorhanden.");
        return s;
    }

    @Override
    public List<String> getColumnNames(String sheetName) {
        List<String> names = new ArrayList<>();
        Sheet s = workbook.getSheet(sheetName);
        if (s == null) return names;
        // The head is the sheet's first physical row, which need not be row 0; a blank head cell
        // gives an empty name.
        Row head = s.getRow(s.getFirstRowNum());
        if (head != null) {
            // getLastCellNum is one past the last cell index, so this covers every position up to
            // the last cell, gaps included.
            for (int c = 0; c < head.getLastCellNum(); c++) names.add(text(head.getCell(c)).trim());
        }
        return names;
    }

    @Override
    public int getRecordCount() throws Exception {
        return getRecordCount(aktiveSheet);
    }

    @Override
    public int getRecordCount(String sheetName) throws Exception {
        Sheet s = sheet(sheetName);
        int n = 0;
        // Counts the rows below the head that have a non-blank cell, skipping the same rows that
        // getNextRecord skips.
        for (int r = s.getFirstRowNum() + 1; r <= s.getLastRowNum(); r++) if (!isEmpty(s.getRow(r))) n++;
        return n;
    }

    @Override
    public Object getNextRecord(String sheetName) throws Exception {
        aktiveSheet = sheetName;
        Sheet s = sheet(sheetName);
        List<String> names = getColumnNames(sheetName);
        // With no cursor yet, reading starts at the row after the head.
        int r = nextRow.getOrDefault(sheetName, s.getFirstRowNum() + 1);
        while (r <= s.getLastRowNum() && isEmpty(s.getRow(r))) r++;
        // At the end the cursor stays past the last row, so later calls keep returning null until
        // open clears it.
        if (r > s.getLastRowNum()) {
            nextRow.put(sheetName, r);
            return null;
        }
        Row row = s.getRow(r);
        nextRow.put(sheetName, r + 1);
        Map<String, String> record = new LinkedHashMap<>();
        // Example: with head A,B and a row with cells 0 to 2, the keys are A, B and feld3. A row
        // shorter than the head gives "" for the missing cells. With a repeated head name, the
        // later cell's text wins.
        for (int c = 0; c < Math.max(names.size(), row.getLastCellNum()); c++) {
            record.put(c < names.size() ? names.get(c) : "feld" + (c + 1), text(row.getCell(c)));
        }
        lastRecord.put(sheetName, record);
        return record;
    }

    @Override
    public Object getRecord() {
        return lastRecord.get(aktiveSheet);
    }

    @Override
    public Object getRecord(String sheetName) {
        return lastRecord.get(sheetName);
    }

    private String text(Cell cell) {
        // A missing cell reads as "", the same as an empty one.
        return cell == null ? "" : formatter.formatCellValue(cell);
    }

    private boolean isEmpty(Row row) {
        if (row == null) return true;
        // A row is empty when the formatted text of every cell is blank, so cells holding only
        // spaces count as empty.
        for (int c = 0; c < row.getLastCellNum(); c++) if (!text(row.getCell(c)).isBlank()) return false;
        return true;
    }

    @Override
    public void setColumnFormate(Map<String, Format> columnFormate) {
        this.columnFormate = columnFormate;
    }
}
