/*
 * Reads an Excel workbook from a file path as a Spring Batch item stream and turns each data row
 * into a pojo of the given class. open loads the workbook, picks the sheet and matches header-row
 * captions against the pojo's Excel annotations to build a cell-index-to-field map. read then
 * walks the remaining rows with the same iterator, skipping empty rows, and maps each one through
 * that column map. open must run before read, and close releases the workbook.
 */
package de.ixnovo.Kai.server.batch;

import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.Kai.exception.ExcelImportException;
import de.ixnovo.Office.excel.ExcelAnnotationValue;
import de.ixnovo.Office.excel.ExcelUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Optional;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.RichTextString;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.springframework.batch.item.ExecutionContext;
import org.springframework.batch.item.ItemStreamException;
import org.springframework.batch.item.support.AbstractItemStreamItemReader;

public class ExcelReader<T> extends AbstractItemStreamItemReader<T> {
  private final String sheetName;
  private final Class<T> pojoClass;
  private final String tempFileName;
  private XSSFWorkbook wb;
  private XSSFSheet sheet;
  private ExcelUtils excelUtils;
  /**
   * Keys are zero-based cell indexes from the header row; only columns whose caption matched an
   * annotation appear here.
   */
  private Map<Integer, ExcelAnnotationValue> columnMap; // Spalte -> Feld im Pojo
  private Iterator<Row> it;

  public ExcelReader(String name, String sheetName, Class<T> pojoClass, String tempFileName) {
    setName(name);
    this.sheetName = sheetName;
    this.pojoClass = pojoClass;
    this.tempFileName = tempFileName;
  }

  @Override
  public void open(ExecutionContext executionContext) throws ItemStreamException {
    try {
      wb = new XSSFWorkbook(tempFileName);
      excelUtils = new ExcelUtils(wb);
      columnMap = new HashMap<>();
      // A null or unknown sheet name falls back to the first sheet.
      sheet = sheetName != null?wb.getSheet(sheetName):null;
      if (sheet == null) sheet = wb.getSheetAt(0);

      it = sheet.rowIterator();

      // A sheet with no rows leaves the column map empty without an error, and read then returns
      // null at once.
      if (it.hasNext()) {
        // Kopfzeile lesen
        // Spaltenliste erstellen
        Row row = it.next();
        Collection<ExcelAnnotationValue> excelColumnAnnotationValues = new ArrayList<>(ExcelAnnotationValue.createExcelAnnotationValues(pojoClass));
        // Subclasses can change the annotation list here before header captions are matched
        // against it.
        updateColumnList(excelColumnAnnotationValues);
        for (int i = 0; i <= row.getLastCellNum(); i++) {
          Cell cell = row.getCell(i);
          if (cell != null) {
            RichTextString caption = headerCaption(cell);
            if (caption != null && caption.length() > 0) {
              // Captions are compared case-insensitively and the first matching annotation wins,
              // so two header cells with the same caption map to the same field.
              Optional<ExcelAnnotationValue> eav = excelColumnAnnotationValues.stream().filter(v -> v.getCaption().equalsIgnoreCase(caption.getString())).findFirst();
              if (eav.isPresent()) {
                columnMap.put(i, eav.get());
              }
            }
          }
        }
        // Raised inside the try so it reaches the caller as an ItemStreamException.
        if (columnMap.size() == 0) {
          throw new Exception("Keine Spalte für den Import gefunden.");
        }
      }
    } catch (Exception e) {
      throw new ItemStreamException(B2Protocol.getInstance().error(e));
    }
  }

  @Override
  public T read() throws Exception {
    if (it.hasNext()) {
      // Empty rows are skipped; returning null once rows run out tells Spring Batch the input is
      // finished.
      while (true) {
        Row row = it.next();
        if (!excelUtils.isRowEmpty(row, columnMap)) {
          return setPojoValues(row, columnMap);
        } else if (!it.hasNext()) {
          break;
        }
      }
    }

    return null;
  }

  @Override
  public void close() throws ItemStreamException {
    try {
      if (wb != null) wb.close();
    } catch (Throwable t) {
      throw new ItemStreamException(B2Protocol.getInstance().error(t));
    } finally {
      // The fields are cleared even when closing the workbook fails.
      wb = null;
      sheet = null;
      excelUtils = null;
      columnMap = null;
    }
  }

  protected void updateColumnList(Collection<ExcelAnnotationValue> excelAnnotationValueList) throws Exception {
  }

  private static RichTextString headerCaption(Cell cell) {
    try {
      return cell.getRichStringCellValue();
    } catch (IllegalStateException e) {
      return null;
    }
  }

  protected T setPojoValues(Row row, Map<Integer, ExcelAnnotationValue> columnMap) throws ExcelImportException {
    try {
      return excelUtils.createPojo(row, pojoClass, columnMap, null);
    } catch (Exception e) {
      // The row is passed along so the error can be tied to the row that failed.
      throw new ExcelImportException(row, e);
    }
  }
}
