/*
 * Exports a list of pojos into one new sheet of a workbook and writes the workbook to the output
 * stream. The columns come from ExcelAnnotationValue for the first pojo's class, minus the
 * suppressed ones; ExcelUtils writes the header row and each value cell. Suppressed columns must
 * be added before run to take effect.
 */
package de.ixnovo.Office.excel;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * Writes pojos as a sheet (head row of their @Excel captions, one row per pojo) into a new
 * workbook, or into a copy of an existing one read from a stream.
 */
public class ExcelPojoExport<T> {

    private final InputStream in;
    private final OutputStream out;
    private final ExcelFormat format;
    /**
     * Holds captions and field names alike; a column is dropped when either matches.
     */
    private final java.util.Set<String> suppressedColumns = new java.util.HashSet<>();

    public ExcelPojoExport(OutputStream out, ExcelFormat format) {
        // Without a template stream a new workbook of the given format is created.
        this(null, out, format);
    }

    public ExcelPojoExport(InputStream in, OutputStream out, ExcelFormat format) {
        this.in = in;
        this.out = out;
        this.format = format;
    }

    /** Leaves the column (by caption or field name) out of the sheet. */
    public void addSuppressedColumns(String column) {
        suppressedColumns.add(column);
    }

    public void run(String sheetName, List<T> pojos) throws Exception {
        // With a template, WorkbookFactory reads it and the format argument is not used. The
        // workbook is closed when run ends, after it has been written.
        try (Workbook wb = in != null ? WorkbookFactory.create(in) : format == ExcelFormat.XLSX ? new XSSFWorkbook() : new HSSFWorkbook()) {
            // POI rejects a sheet name already present in the template workbook.
            Sheet sheet = wb.createSheet(sheetName);
            ExcelUtils utils = new ExcelUtils(wb);
            // An empty list still writes a workbook with an empty sheet and no header row.
            if (!pojos.isEmpty()) {
                // All pojos are read through the first pojo's class's getters, so they must be
                // instances of that class.
                List<ExcelAnnotationValue> columns = ExcelAnnotationValue.createExcelAnnotationValues(pojos.get(0).getClass());
                columns.removeIf(eav -> suppressedColumns.contains(eav.getCaption()) || suppressedColumns.contains(eav.getFieldName()));
                utils.writeHeader(sheet, 0, columns);
                // Data starts at row 1, below the header written at row 0.
                int r = 1;
                for (T p : pojos) {
                    int c = 0;
                    for (ExcelAnnotationValue eav : columns) {
                        // A column without a getter gets a null value.
                        Object v = eav.getGetterMethod() == null ? null : eav.getGetterMethod().invoke(p);
                        // The converter turns the pojo value into what the cell should hold before
                        // the output format is applied.
                        if (eav.getConverter() != null) v = eav.getConverter().convert2Excel(v);
                        utils.createCell(sheet, r, c++, eav.getOutputFormatString(), v);
                    }
                    r++;
                }
            }
            wb.write(out);
        }
    }
}
