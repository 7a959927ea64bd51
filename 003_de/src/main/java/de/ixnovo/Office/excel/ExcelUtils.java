/*
 * Writes and reads workbook cells for pojo columns described by ExcelAnnotationValue. On export,
 * writeHeader and createCell produce a bold caption row and typed cells whose number or date
 * styles come from a cache keyed by format. On import, isRowEmpty and createPojo read the mapped
 * cells through getCellValue, which converts each cell to the column's Java type.
 */
package de.ixnovo.Office.excel;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Cells of a workbook for pojo columns ({@link ExcelAnnotationValue}): head row, typed cells with
 * cached styles per format, and pojos made from rows.
 */
public class ExcelUtils {

    private final Workbook wb;
    /**
     * Styles keyed by format string, with the bold header style kept under its own key, so each
     * style is created once per instance rather than once per cell.
     */
    private final Map<String, CellStyle> styles = new HashMap<>();
    /**
     * Shared formatter that renders cell values as their displayed text for the German locale; it
     * serves the emptiness check and every text conversion.
     */
    private static final DataFormatter FORMATTER = new DataFormatter(java.util.Locale.GERMANY);

    public ExcelUtils(Workbook wb) {
        this.wb = wb;
    }

    /** The cell style of the number or date format (created once per workbook). */
    public CellStyle getStyle(String format) {
        return styles.computeIfAbsent(format, f -> {
            CellStyle s = wb.createCellStyle();
            s.setDataFormat(wb.createDataFormat().getFormat(f));
            return s;
        });
    }

    /** The captions in bold in the row. */
    public void writeHeader(Sheet sheet, int rowIdx, Collection<ExcelAnnotationValue> columns) {
        Row row = sheet.getRow(rowIdx) == null ? sheet.createRow(rowIdx) : sheet.getRow(rowIdx);
        CellStyle bold = styles.computeIfAbsent("#header", k -> {
            CellStyle s = wb.createCellStyle();
            Font font = wb.createFont();
            font.setBold(true);
            s.setFont(font);
            return s;
        });
        // Captions fill columns 0, 1, 2 and so on in the collection's iteration order.
        int c = 0;
        for (ExcelAnnotationValue eav : columns) {
            Cell cell = row.createCell(c++);
            cell.setCellValue(eav.getCaption());
            cell.setCellStyle(bold);
        }
    }

    /** A cell with the value (number, date, yes/no or text), in the format if given. */
    public Cell createCell(Sheet sheet, int rowIdx, int column, String format, Object value) {
        Row row = sheet.getRow(rowIdx) == null ? sheet.createRow(rowIdx) : sheet.getRow(rowIdx);
        Cell cell = row.createCell(column);
        // The format applies only to numbers and dates; it is ignored for text and yes/no values.
        if (format != null && (value instanceof Number || value instanceof Date)) cell.setCellStyle(getStyle(format));
        if (value == null) cell.setBlank();
        else if (value instanceof Number n) cell.setCellValue(n.doubleValue());
        else if (value instanceof Date d) {
            cell.setCellValue(d);
            // A date without a format gets a day.month.year style so that it is not shown as a
            // bare serial number.
            if (format == null) cell.setCellStyle(getStyle("dd.mm.yyyy"));
        } else if (value instanceof Boolean b) cell.setCellValue(b);
        else cell.setCellValue(value.toString());
        return cell;
    }

    /** Whether the mapped columns of the row are all empty. */
    public boolean isRowEmpty(Row row, Map<Integer, ExcelAnnotationValue> columnMap) {
        if (row == null) return true;
        // Only mapped columns count, so a row with values only in unmapped columns is still empty.
        for (Integer c : columnMap.keySet()) {
            Cell cell = row.getCell(c);
            if (cell != null && !FORMATTER.formatCellValue(cell).isBlank()) return false;
        }
        return true;
    }

    /** The cell's value in the column's type (text, number, date, yes/no, integer). */
    public static Object getCellValue(Cell cell, ExcelAnnotationValue eav) throws Exception {
        if (cell == null || cell.getCellType() == CellType.BLANK) return null;
        Class<?> t = eav.getType();
        // A formula cell is judged by the type of its cached result, so a formula that yields a
        // number is read as a number.
        CellType ct = cell.getCellType() == CellType.FORMULA ? cell.getCachedFormulaResultType() : cell.getCellType();
        if (Date.class.isAssignableFrom(t)) {
            if (ct == CellType.NUMERIC) return cell.getDateCellValue();
            String s = FORMATTER.formatCellValue(cell).trim();
            // Text that does not fit the pattern throws a ParseException.
            return s.isEmpty() ? null : new SimpleDateFormat(eav.getInputFormatString() != null ? eav.getInputFormatString() : "dd.MM.yyyy").parse(s);
        }
        if (Number.class.isAssignableFrom(t) || t.isPrimitive() && t != boolean.class) {
            // Numeric cells are taken as they are; text is read in German notation by dropping
            // dots and turning the comma into a point, e.g. "1.234,56" becomes 1234.56.
            BigDecimal d = ct == CellType.NUMERIC ? BigDecimal.valueOf(cell.getNumericCellValue())
                    : text(cell).isEmpty() ? null : new BigDecimal(text(cell).replace(".", "").replace(',', '.'));
            if (d == null) return null;
            // The narrowing conversions drop the fraction, e.g. 2.7 read into an Integer column
            // gives 2; any other Number type receives the BigDecimal itself.
            if (t == Integer.class || t == int.class) return d.intValue();
            if (t == Long.class || t == long.class) return d.longValue();
            if (t == Double.class || t == double.class) return d.doubleValue();
            if (t == Float.class || t == float.class) return d.floatValue();
            if (t == Short.class || t == short.class) return d.shortValue();
            if (t == Byte.class || t == byte.class) return d.byteValue();
            return d;
        }
        if (t == Boolean.class || t == boolean.class) {
            if (ct == CellType.BOOLEAN) return cell.getBooleanCellValue();
            String s = text(cell);
            // Text counts as true for true, ja, wahr or x in any case, or 1; any other text, such
            // as 0 or nein, is false.
            return s.equalsIgnoreCase("true") || s.equalsIgnoreCase("ja") || s.equalsIgnoreCase("wahr") || s.equalsIgnoreCase("x") || s.equals("1");
        }
        // In a text column, a date-formatted numeric cell is written in the column's output format
        // rather than as displayed.
        if (ct == CellType.NUMERIC && DateUtil.isCellDateFormatted(cell) && eav.getOutputFormatString() != null) {
            return new SimpleDateFormat(eav.getOutputFormatString()).format(cell.getDateCellValue());
        }
        return text(cell);
    }

    private static String text(Cell cell) {
        return FORMATTER.formatCellValue(cell).trim();
    }

    /** A pojo (or the given one) filled from the mapped cells through the setters and converters. */
    public <T> T createPojo(Row row, Class<T> pojoClass, Map<Integer, ExcelAnnotationValue> columnMap, T pojo) throws Exception {
        T result = pojo != null ? pojo : pojoClass.getDeclaredConstructor().newInstance();
        for (Map.Entry<Integer, ExcelAnnotationValue> e : columnMap.entrySet()) {
            ExcelAnnotationValue eav = e.getValue();
            if (eav.getSetterMethod() == null) continue;
            Object v = getCellValue(row.getCell(e.getKey()), eav);
            // Upper-casing and the empty check apply only to text and happen before any converter
            // sees the value.
            if (v instanceof String s) {
                if (eav.isUpperCase()) v = s.toUpperCase();
                if (eav.isNullIfEmpty() && s.isEmpty()) v = null;
            }
            if (eav.getConverter() != null) v = eav.getConverter().convert2Java(v);
            Class<?> p = eav.getSetterMethod().getParameterTypes()[0];
            // Dates become Timestamps when the setter takes a Timestamp, and text becomes a
            // Boolean through Boolean.valueOf, where only "true" in any case gives true.
            if (v instanceof Date d && p == java.sql.Timestamp.class) v = new java.sql.Timestamp(d.getTime());
            if (v instanceof String s && p == Boolean.class) v = Boolean.valueOf(s);
            // A null cannot be passed to a primitive setter, so that field keeps its current
            // value.
            if (v == null && p.isPrimitive()) continue;
            try {
                eav.getSetterMethod().invoke(result, v);
            } catch (IllegalArgumentException ex) {
                // The rethrown error names the column caption and the value, so a type mismatch
                // can be traced to its column.
                throw new IllegalArgumentException(eav.getCaption() + ": " + v, ex);
            }
        }
        return result;
    }
}
