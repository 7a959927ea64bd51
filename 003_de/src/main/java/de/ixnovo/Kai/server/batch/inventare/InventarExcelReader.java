/*
 * Reads inventory rows from an Excel sheet for import. The base reader fills the ordinary Inventar
 * properties, and this subclass adds one column per free-field definition and packs those cells
 * into the record's compressed free-field data. Columns built in updateColumnList mark free fields
 * by a caption starting with "#", and setPojoValues relies on that prefix to pick the free-field
 * cells out of every row.
 */
package de.ixnovo.Kai.server.batch.inventare;

import de.ixnovo.Kai.Methods;
import de.ixnovo.Kai.exception.ExcelImportException;
import de.ixnovo.Kai.pojo.Buchungskreis;
import de.ixnovo.Kai.pojo.Freifeld;
import de.ixnovo.Kai.pojo.Inventar;
import de.ixnovo.Kai.pojo.User;
import de.ixnovo.Kai.server.batch.ExcelReader;
import de.ixnovo.Kai.server.services.ServiceProvider;
import de.ixnovo.Office.excel.ExcelAnnotationValue;
import de.ixnovo.Office.excel.ExcelUtils;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;

public class InventarExcelReader extends ExcelReader<Inventar> {

	private final ServiceProvider serviceProvider;
	private final User user;
	private final Buchungskreis buckr;

	public InventarExcelReader(String name, ServiceProvider serviceProvider, User user, Buchungskreis buckr, String tempFileName) {
		super(name, null, Inventar.class, tempFileName);
		this.serviceProvider = serviceProvider;
		this.user = user;
		this.buckr = buckr;
	}

	@Override
	protected Inventar setPojoValues(Row row, Map<Integer, ExcelAnnotationValue> columnMap) throws ExcelImportException {
		Inventar value = super.setPojoValues(row, columnMap);
		try {
			// Freifelder setzen
			StringBuilder sb = new StringBuilder();
			// Each "#" column becomes a tag named by its caption without the "#". For example,
			// caption "#FARBE" with cell text "rot" appends "<FARBE>rot</FARBE>". A present cell
			// whose value is null gives an empty tag, and an absent cell adds nothing.
			for (int i = 0; i <= row.getLastCellNum(); i ++) {
				ExcelAnnotationValue eav = columnMap.get(i);
				if (eav != null && eav.getCaption().startsWith("#")) {
					Cell cell = row.getCell(i);
					if (cell != null) {
						Object cellValue = ExcelUtils.getCellValue(cell, eav);
						// Dates and numbers are turned into text with the column's output format
						// string, which updateColumnList took from the free-field definition.
						if (cellValue instanceof Date) {
							cellValue = new SimpleDateFormat(eav.getOutputFormatString()).format(cellValue);
						} else if (cellValue instanceof BigDecimal) {
							cellValue = new DecimalFormat(eav.getOutputFormatString()).format(cellValue);
						}
						sb.append("<").append(eav.getCaption().substring(1)).append(">")
								.append(cellValue == null ? "" : cellValue.toString())
								.append("</").append(eav.getCaption().substring(1)).append(">");
					}
				}
			}
			value.setFreeitemsdata(Freifeld.compress(sb.toString()));
			return value;
		} catch (Exception e) {
			// Any failure here, including formatting or compression, is reported together with the
			// row it came from.
			throw new ExcelImportException(row, e);
		}
	}

	@Override
	protected void updateColumnList(Collection<ExcelAnnotationValue> excelAnnotationValueList) throws Exception {
		// The mandant and withfoto columns are never read, and the buckr column is kept only when
		// the current buckr is "0000".
		excelAnnotationValueList.removeIf(eav -> {
			if (eav.getFieldName().equals("mandant") || eav.getFieldName().equals("withfoto"))
				return true;
			if (!buckr.getBuckr().equals("0000") && eav.getFieldName().equals("buckr"))
				return true;
			return false;
		});
		// A TreeMap keyed by free-field name gives one column per name and adds the columns in
		// name order.
		Map<String, ExcelAnnotationValue> eavMap = new TreeMap<>();
		serviceProvider.getFreifeldDefService().getAllFreifeldDef(user, buckr, true).forEach(ffd -> {
			ExcelAnnotationValue eav = eavMap.get(ffd.getName());
			// Datatyp "Zahlen" maps to BigDecimal, "Datum" maps to Date, and every other value
			// maps to String.
			Class<?> type = ffd.getDatatyp().equals("Zahlen") ? BigDecimal.class : ffd.getDatatyp().equals("Datum")
					? Date.class : String.class;
			String outputFormat = Methods.freifeldDef2ColumnFormatString(ffd);
			// When definitions share a name, a matching type and trimmed format (null counts as
			// empty) keeps the first column. Any mismatch replaces it with a String column that
			// has no format.
			if (eav == null) {
				eavMap.put(ffd.getName(), new ExcelAnnotationValue(type, ffd.getName(), "#" + ffd.getName().toUpperCase(), outputFormat, null));
			} else if (!(eav.getType().equals(type)
					&& Optional.ofNullable(eav.getOutputFormatString()).orElse("").trim()
						.equals(Optional.ofNullable(outputFormat).orElse("").trim()))) {
				eavMap.put(ffd.getName(), new ExcelAnnotationValue(String.class, ffd.getName(),
						"#" + ffd.getName().toUpperCase(), null, null));
			}
		});
		excelAnnotationValueList.addAll(eavMap.values());
	}
}
