/*
 * Builds the whole workbook in memory and writes it to the chosen file only on close. open resets
 * the per-sheet column lists and the style cache, then creates sheets from the record descriptors.
 * write finds or creates the record's sheet through sheet and appends a row, and cell converts
 * each value and applies a cached style from style. The column order of a sheet is fixed when that
 * sheet is first created.
 */
package de.ixnovo.Translator;

import de.ixnovo.DataItems.B2DataElementBooleanItem;
import de.ixnovo.DataItems.B2DataElementDateItem;
import de.ixnovo.DataItems.B2DataElementItem;
import de.ixnovo.DataItems.B2DataElementNumericItem;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

import java.awt.Component;
import java.io.File;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.text.DecimalFormat;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Writes records into an Excel workbook (.xlsx): one sheet per sheet name with a head row of the
 * column names (from the record descriptors, else the first record's), then one row per record.
 * Numbers, dates and yes/no values become such cells; a column format sets the cell's number or
 * date pattern (and with an ExtendedExcelCellFormat its background and bold font).
 */
public class XLSWriter extends WriterAdapter implements IFormatReaderWriter {

    private XSSFWorkbook workbook;
    private File file;
    /**
     * Keyed by the safe sheet name; gives the column order used for every row of that sheet.
     */
    private final Map<String, List<String>> columns = new LinkedHashMap<>();
    /**
     * Keyed by column name (or "#date"), so all cells of a column share one CellStyle instead of
     * getting one each.
     */
    private final Map<String, CellStyle> styles = new HashMap<>();
    protected Map<String, Format> columnFormate;

    @Override
    public boolean open(Component parent, Object destination, Map<String, Map<Integer, String>> recordDescriptorList, boolean overwrite)
            throws Exception {
        file = FileWriter.chooseFile(parent, destination, "Excel-Export", "Export", "xlsx", defaultFileName, true);
        if (file == null) return false;
        workbook = new XSSFWorkbook();
        columns.clear();
        styles.clear();
        if (recordDescriptorList != null) {
            for (Map.Entry<String, Map<Integer, String>> e : recordDescriptorList.entrySet()) sheet(e.getKey(), new ArrayList<>(e.getValue().values()));
        }
        open = true;
        return true;
    }

    private Sheet sheet(String name, List<String> cols) {
        // createSafeSheetName replaces characters that sheet names may not hold and shortens long
        // names. Two different names can therefore map to the same sheet.
        String safe = org.apache.poi.ss.util.WorkbookUtil.createSafeSheetName(name == null ? "Tabelle" : name);
        Sheet s = workbook.getSheet(safe);
        // Only a new sheet gets its head row and column list. For an existing sheet, cols is
        // ignored.
        if (s == null) {
            s = workbook.createSheet(safe);
            columns.put(safe, new ArrayList<>(cols));
            Row head = s.createRow(0);
            CellStyle bold = workbook.createCellStyle();
            Font font = workbook.createFont();
            font.setBold(true);
            bold.setFont(font);
            for (int i = 0; i < cols.size(); i++) {
                Cell c = head.createCell(i);
                c.setCellValue(cols.get(i));
                c.setCellStyle(bold);
            }
        }
        return s;
    }

    @Override
    public void write(String sheetName, Object record, String... additionalColumns) throws Exception {
        @SuppressWarnings("unchecked")
        Map<String, Object> map = (Map<String, Object>) record;
        // This record's keys only matter if the sheet does not exist yet. Otherwise the stored
        // column list decides which values are written.
        Sheet s = sheet(sheetName, new ArrayList<>(map.keySet()));
        List<String> cols = columns.get(s.getSheetName());
        // After the head row getLastRowNum is 0, so the first record goes to row 1 and each later
        // one goes directly below.
        Row row = s.createRow(s.getLastRowNum() + 1);
        int i = 0;
        // A column missing from the record gives null, which makes a blank cell. The extra values
        // follow in the columns after the last named one.
        for (; i < cols.size(); i++) cell(row.createCell(i), cols.get(i), map.get(cols.get(i)));
        for (String a : additionalColumns) row.createCell(i++).setCellValue(a);
    }

    private void cell(Cell cell, String column, Object v) {
        Format f = columnFormate == null ? null : columnFormate.get(column);
        // The style is set before the value, so a date cell with a column format keeps that format
        // and does not get the default date style.
        if (f != null) cell.setCellStyle(style(column, f));
        // A numeric item becomes a BigDecimal of its internal string, with blank read as 0. A date
        // item's content is read as yyyyMMdd digits and turned into yyyy-MM-dd. Any other data
        // item becomes its trimmed external text.
        if (v instanceof B2DataElementNumericItem n) v = new BigDecimal(n.toInternalString().trim().isEmpty() ? "0" : n.toInternalString().trim());
        else if (v instanceof B2DataElementDateItem d) v = d.isContentEmpty() ? null : java.sql.Date.valueOf(
                d.getContent().substring(0, 4) + "-" + d.getContent().substring(4, 6) + "-" + d.getContent().substring(6, 8));
        else if (v instanceof B2DataElementBooleanItem b) v = b.isTrue();
        else if (v instanceof B2DataElementItem item) v = item.toExternalString().trim();
        // The converted value then chooses the cell type: blank, a number (as double), a date, a
        // boolean, or text.
        if (v == null) cell.setBlank();
        else if (v instanceof Number n) cell.setCellValue(n.doubleValue());
        else if (v instanceof java.util.Date d) {
            cell.setCellValue(d);
            // Date cells hold numbers, so without this style a date with no column format would
            // show as a plain number.
            if (f == null) cell.setCellStyle(style("#date", new SimpleDateFormat("dd.MM.yyyy")));
        } else if (v instanceof Boolean b) cell.setCellValue(b);
        else cell.setCellValue(v.toString());
    }

    private CellStyle style(String key, Format f) {
        // Cached per key, so the first format seen for a column is used until setColumnFormate
        // clears the cache.
        return styles.computeIfAbsent(key, k -> {
            CellStyle s = workbook.createCellStyle();
            Format base = f instanceof ExtendedExcelCellFormat e ? e.getFormat() : f;
            // A pattern is only taken from a DecimalFormat or SimpleDateFormat. Any other Format
            // leaves the cell's number format unchanged.
            String pattern = base instanceof DecimalFormat d ? d.toPattern() : base instanceof SimpleDateFormat d ? d.toPattern() : null;
            if (pattern != null) s.setDataFormat(workbook.createDataFormat().getFormat(pattern));
            if (f instanceof ExtendedExcelCellFormat e) {
                if (e.getBackgroundColor() != null) {
                    // The background color must be the name of an IndexedColors constant; valueOf
                    // throws IllegalArgumentException for any other name.
                    s.setFillForegroundColor(IndexedColors.valueOf(e.getBackgroundColor()).getIndex());
                    s.setFillPattern(FillPatternType.SOLID_FOREGROUND);
                }
                if (e.isBold()) {
                    Font font = workbook.createFont();
                    font.setBold(true);
                    s.setFont(font);
                }
            }
            return s;
        });
    }

    @Override
    public void close() throws Exception {
        if (workbook != null) {
            // Adds a sheet named after getName() when none exists, so even an export without
            // records writes a workbook with a sheet.
            if (workbook.getNumberOfSheets() == 0) workbook.createSheet(getName());
            try (OutputStream out = Files.newOutputStream(file.toPath())) {
                workbook.write(out);
            }
            workbook.close();
            workbook = null;
        }
        super.close();
    }

    @Override
    public void setColumnFormate(Map<String, Format> columnFormate) {
        this.columnFormate = columnFormate;
        // The cached styles were built from the old formats, so they are dropped and rebuilt on
        // next use.
        styles.clear();
    }

    @Override
    public String getName() {
        return "Excel-Export";
    }
}
