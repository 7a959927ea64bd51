/*
 * Turns the data rows of a named sheet into pojos. The captions in the head row are matched to the
 * class's Excel column descriptions, and each later row is filled through ExcelUtils.createPojo.
 */
package de.ixnovo.Office.excel;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads pojos from a sheet whose head row holds the captions of their @Excel fields.
 */
public class ExcelPojoImport {

    private ExcelPojoImport() {
    }

    /** The rows of the sheet as pojos; with {@code skipEmptyRows} rows without values are left out. */
    public static <T> List<T> importStream(Class<T> pojoClass, InputStream in, String sheetName, boolean skipEmptyRows)
            throws java.io.IOException, org.apache.poi.openxml4j.exceptions.InvalidFormatException, NoSuchMethodException, IllegalAccessException, java.lang.reflect.InvocationTargetException,
            InstantiationException, java.text.ParseException {
        try {
            return read(pojoClass, in, sheetName, skipEmptyRows);
        } catch (RuntimeException | java.io.IOException | NoSuchMethodException | IllegalAccessException
                | java.lang.reflect.InvocationTargetException | InstantiationException | java.text.ParseException e) {
            // Runtime exceptions and the listed checked types pass through unchanged; any other
            // checked exception raised while reading is wrapped in an IOException with the same
            // message.
            throw e;
        } catch (Exception e) {
            throw new java.io.IOException(e.getMessage(), e);
        }
    }

    private static <T> List<T> read(Class<T> pojoClass, InputStream in, String sheetName, boolean skipEmptyRows) throws Exception {
        // The workbook is closed when reading ends, also when it fails.
        try (Workbook wb = WorkbookFactory.create(in)) {
            Sheet sheet = wb.getSheet(sheetName);
            if (sheet == null) throw new java.io.IOException("Tabellenblatt \"" + sheetName + "\" nicht vorhanden.");
            List<ExcelAnnotationValue> columns = ExcelAnnotationValue.createExcelAnnotationValues(pojoClass);
            Map<Integer, ExcelAnnotationValue> columnMap = new HashMap<>();
            // The head is the sheet's first present row; if it is missing, no column is mapped, so
            // every pojo keeps its defaults and with skipEmptyRows every row is skipped.
            Row head = sheet.getRow(sheet.getFirstRowNum());
            DataFormatter f = new DataFormatter();
            if (head != null) {
                for (Cell c : head) {
                    String caption = f.formatCellValue(c).trim();
                    // Captions are compared trimmed and ignoring case; the first matching column
                    // description wins, and a caption without a match leaves its column unread.
                    columns.stream().filter(v -> v.getCaption().equalsIgnoreCase(caption)).findFirst().ifPresent(v -> columnMap.put(c.getColumnIndex(), v));
                }
            }
            ExcelUtils utils = new ExcelUtils(wb);
            List<T> result = new ArrayList<>();
            for (int r = sheet.getFirstRowNum() + 1; r <= sheet.getLastRowNum(); r++) {
                Row row = sheet.getRow(r);
                // A missing row counts as empty, so it is skipped here; otherwise an empty row is
                // created so that a pojo with default values still stands for it.
                if (skipEmptyRows && utils.isRowEmpty(row, columnMap)) continue;
                if (row == null) row = sheet.createRow(r);
                result.add(utils.createPojo(row, pojoClass, columnMap, null));
            }
            return result;
        }
    }
}
