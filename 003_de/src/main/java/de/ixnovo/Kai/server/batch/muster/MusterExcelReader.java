/*
 * Reads template rows from an Excel import file with the inventory Excel reader. It first narrows
 * the expected columns so that the movement, location and posting columns of an inventory sheet
 * are not mapped for templates.
 */
package de.ixnovo.Kai.server.batch.muster;

import de.ixnovo.Kai.pojo.Buchungskreis;
import de.ixnovo.Kai.pojo.User;
import de.ixnovo.Kai.server.batch.inventare.InventarExcelReader;
import de.ixnovo.Kai.server.services.ServiceProvider;
import de.ixnovo.Office.excel.ExcelAnnotationValue;

import java.util.Collection;

public class MusterExcelReader extends InventarExcelReader {
	public MusterExcelReader(String name, ServiceProvider serviceProvider, User user, Buchungskreis buckr,
							 String tempFileName) {
		super(name, serviceProvider, user, buckr, tempFileName);
	}

	/**
	 * The collection must be modifiable, because removeIf changes it in place, and every entry
	 * needs a non-null field name or equals throws. Matching is exact and case-sensitive, so a
	 * column named "Menge" would stay. The parent method then works only on the entries that are
	 * left.
	 */
	@Override
	protected void updateColumnList(Collection<ExcelAnnotationValue> excelAnnotationValueList) throws Exception {
		// drop the inventory-only columns that templates do not use
		excelAnnotationValueList.removeIf(eav -> eav.getFieldName().equals("fremdschluessel") ||
				eav.getFieldName().equals("orgeinheit") ||
				eav.getFieldName().equals("bereich") ||
				eav.getFieldName().equals("invmuster") ||
				eav.getFieldName().equals("standort1") ||
				eav.getFieldName().equals("standort2") ||
				eav.getFieldName().equals("standort3") ||
				eav.getFieldName().equals("kzabgang") ||
				eav.getFieldName().equals("datumzugang") ||
				eav.getFieldName().equals("datumabgang") ||
				eav.getFieldName().equals("menge") ||
				eav.getFieldName().equals("noaanlbu") ||
				eav.getFieldName().equals("aapplid") ||
				eav.getFieldName().equals("anlkey") ||
				eav.getFieldName().equals("batchnum") ||
				eav.getFieldName().equals("iskoppelnummer") ||
				eav.getFieldName().equals("grundabgang") ||
				eav.getFieldName().equals("datumletzteinventur") ||
				eav.getFieldName().equals("datumerfassung") ||
				eav.getFieldName().equals("datumstatusaenderung") ||
				eav.getFieldName().equals("useridstatusaenderung")
		);
		// now work with the original method
		super.updateColumnList(excelAnnotationValueList);
	}
}
