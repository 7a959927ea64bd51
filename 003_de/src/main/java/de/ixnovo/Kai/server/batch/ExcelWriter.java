package de.ixnovo.Kai.server.batch;

import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.Basics.B2Utils;
import de.ixnovo.Kai.exception.ExcelImportException;
import de.ixnovo.Office.excel.ExcelAnnotationValue;
import de.ixnovo.Office.excel.ExcelUtils;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.streaming.SXSSFSheet;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.springframework.batch.item.Chunk;
import org.springframework.batch.item.ExecutionContext;
import org.springframework.batch.item.ItemStreamException;
import org.springframework.batch.item.support.AbstractItemStreamItemWriter;

public class ExcelWriter<T> extends AbstractItemStreamItemWriter<T> implements ErrorWriter<T> {
	private final String sheetName;
	private final Class<T> pojoClass;
	private final String tempFileName;
	private SXSSFWorkbook wb;
	private SXSSFSheet sheet;
	private ExcelUtils excelUtils;
	private Collection<ExcelAnnotationValue> excelAnnotationValueList;
	private int rowCount;
	private final Map<CellStyle, CellStyle> copiedStyles = new HashMap<>();

	public ExcelWriter(String name, String sheetName, Class<T> pojoClass, String tempFileName) {
		setName(name);
		this.sheetName = sheetName;
		this.pojoClass = pojoClass;
		this.tempFileName = tempFileName;
	}

	@Override
	public void open(ExecutionContext executionContext) throws ItemStreamException {
		try {
			excelAnnotationValueList = new ArrayList<>(ExcelAnnotationValue.createExcelAnnotationValues(pojoClass));
			updateColumnList(excelAnnotationValueList);
			Path tempFile = Paths.get(tempFileName);
			if(Files.exists(tempFile) && Files.size(tempFile) > 0) {
				try(InputStream in = Files.newInputStream(tempFile)) {
					wb = new SXSSFWorkbook(new XSSFWorkbook(in));
				}
			} else {
				wb = new SXSSFWorkbook();
			}
			excelUtils = new ExcelUtils(wb);
			// create the styles
			excelAnnotationValueList.forEach(eav -> {
				if(eav.getOutputFormatString() != null) {
					excelUtils.getStyle(eav.getOutputFormatString());
				}
			});
			sheet = wb.createSheet(sheetName);
			sheet.trackAllColumnsForAutoSizing();
			sheet.createFreezePane(0, 1);
			excelUtils.writeHeader(sheet, 0, excelAnnotationValueList);
			rowCount = 1;
		} catch(Exception e) {
			throw new ItemStreamException(B2Protocol.getInstance().error(e));
		}
	}
	/**
	 * Writes every item of the chunk as one row.
	 * @param chunk items to write
	 * @throws Exception probably any error
	 */
	@Override
	public void write(Chunk<? extends T> chunk) throws Exception {
		for (T item : chunk.getItems()) {
			write(item, null);
		}
	}

	@Override
	public void write(T item, Throwable error) throws Exception {
		if(item != null) {
			StringBuilder sb = new StringBuilder();
			if(error != null) sb.append(error.getMessage()).append("/");
			try {
				prepareRow(item);
			} catch(Throwable t) {
				if(B2Protocol.getInstance().showLevel(Level.INFO))
					B2Protocol.getInstance().error(t);
			}
			int column = 0;
			for(ExcelAnnotationValue eav: excelAnnotationValueList) {
				Object cellValue = null;
				try {
					cellValue = createCellValue(item, eav);
				} catch(ExcelImportException e) {
					if(e.getItem() != null) cellValue = e.getItem().toString();
					sb.append(e.getCause().getMessage()).append("/");
				} catch(Throwable t) {
					B2Protocol.getInstance().error(t);
					sb.append(t.getMessage()).append("/");
				}
				excelUtils.createCell(sheet, rowCount, column++, eav.getOutputFormatString(), cellValue);
			}
			if(sb.length() > 0) {
				excelUtils.createCell(sheet, rowCount, column++, null, sb.substring(0, sb.length() - 1));
			}
			rowCount++;
		} else  if(error instanceof ExcelImportException) {
			Object errorItem = ((ExcelImportException)error).getItem();
			if(errorItem instanceof Row) {
				Row row = (Row)errorItem;
				Row newRow = sheet.createRow(rowCount);
				for(int i = 0; i < row.getLastCellNum(); i++) {
					Cell cell = row.getCell(i);
					if(cell != null) {
						Cell newCell = newRow.createCell(i);
						switch(cell.getCellType()) {
							case STRING: newCell.setCellValue(cell.getStringCellValue()); break;
							case NUMERIC: newCell.setCellValue(cell.getNumericCellValue()); break;
							case BOOLEAN: newCell.setCellValue(cell.getBooleanCellValue()); break;
							case FORMULA: newCell.setCellFormula(cell.getCellFormula()); break;
							case BLANK: newCell.setBlank(); break;
						}
						CellStyle newCellStyle = copiedStyles.computeIfAbsent(cell.getCellStyle(), srcStyle -> {
							CellStyle created = newCell.getSheet().getWorkbook().createCellStyle();
							created.cloneStyleFrom(srcStyle);
							return created;
						});
						newCell.setCellStyle(newCellStyle);
					}
				}
				error = B2Protocol.getInstance().error(error);
				excelUtils.createCell(sheet, rowCount, row.getLastCellNum(), null, error.getMessage());
				rowCount++;
			}
		}
	}

	@Override
	public void close() throws ItemStreamException {
		try {
			if (wb != null) {
				try {
					Path tempFile = Paths.get(tempFileName);
					if(Files.exists(tempFile) && Files.size(tempFile) > 0 || rowCount > 1) {
							sheet.createFreezePane(0, 1);
							for(int column = 0; column < excelAnnotationValueList.size(); column++) {
								sheet.autoSizeColumn(column);
							}
							Files.deleteIfExists(tempFile);
							try(FileOutputStream out = new FileOutputStream(tempFileName)) {
								wb.write(out);
							}
					}
				} finally {
					wb.close();
				}
			}
		} catch (Throwable t) {
			throw new ItemStreamException(B2Protocol.getInstance().error(t));
		} finally {
			wb = null;
			sheet = null;
			excelUtils = null;
			excelAnnotationValueList = null;
			copiedStyles.clear();
			rowCount = 0;
		}
	}

	/**
	 * can be overwritten; default removes the columns mandant and buckr
	 * @param excelAnnotationValueList columns to write
	 * @throws Exception possibly anything; depends on implementation
	 */
	protected void updateColumnList(Collection<ExcelAnnotationValue> excelAnnotationValueList) throws Exception {
		excelAnnotationValueList.removeIf(eav -> eav.getFieldName().equals("mandant") || eav.getFieldName().equals("buckr"));
	}

	/**
	 * can be overwritten; default does nothing
	 * @param value value to create cellvalue
	 * @throws Exception possibly anything; depends on implementation
	 */
	protected void prepareRow(T value) throws Exception {
	}

	/**
	 * can be overwritten
	 * @param value item of the row
	 * @param eav column description
	 * @return the value of the cell
	 * @throws Exception possibly anything; depends on implementation
	 */
	protected Object createCellValue(T value, ExcelAnnotationValue eav) throws Exception {
		Object pojoCellValue = null;
		pojoCellValue = eav.getGetterMethod().invoke(value);
		if(eav.getConverter() != null) {
			try {
				pojoCellValue = eav.getConverter().convert2Excel(pojoCellValue);
			} catch(Throwable t) {
				t = B2Utils.getCause(t);
				throw new ExcelImportException(pojoCellValue, new Exception(eav.getFieldName() + ": " + t.getMessage()));
			}
		} else if(pojoCellValue instanceof Timestamp) {
			if(((Timestamp)pojoCellValue).getTime() == 0) pojoCellValue = null;
		}
		return pojoCellValue;
	}
}
