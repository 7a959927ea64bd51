/*
 * Maps info records with the columns ORGEINH, UEINH, FELD and WERT onto DtaTabellen entries and
 * back. On import, the UEINH value picks the key layout: a blank value gives a shorter org-unit
 * key, and any other value gives a key with one more part. On export, key1 decides which columns
 * to fill. createRecordDescriptorList gives the column order under the export name. The subclasses
 * reuse this import mapping and replace only the action.
 */
package de.ixnovo.Kai.filter.standard;

import de.ixnovo.Basics.B2Convert;
import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.data.DtaTabellen;
import de.ixnovo.Kai.filter.IExportFilter;
import de.ixnovo.Kai.filter.IImportFilter;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Der Org.-Einheiten-Info-Import des KAI-Filter-Standards.
 */
public class OrgEinheitInfo implements IImportFilter, IExportFilter {
	@Override
	public int getImportMode() {
		return INSERT;
	}

	@Override
	public Object[] processImportRecord(Object record) throws Exception {
		@SuppressWarnings("unchecked")
		Map<String,String> recordMap = (Map<String,String>)record;
		String orgeinheit = recordMap.get("ORGEINH");
		String bereich = recordMap.get("UEINH");
		String feld = recordMap.get("FELD");
		String wert = recordMap.get("WERT");
		
		DtaTabellen dtaTabellen = new DtaTabellen();
		// The key is scoped to the current user's getManHH() value before any other key part is
		// set.
		dtaTabellen.pKey.manHH.copyFrom(DialogController.getInstance().user.getManHH());
		// Only a non-null UEINH that is empty after trimming selects the org-unit layout, so a
		// missing UEINH column (null) falls into the else branch. Example: UEINH "  " gives key1
		// "ORGEINH", key2 the org unit and key3 FELD.
		if (bereich!=null&&bereich.trim().length()==0) {
			// ORGEINH
			dtaTabellen.pKey.key1.fromExternalString("ORGEINH");
			dtaTabellen.pKey.key2.fromExternalString(orgeinheit);
			dtaTabellen.pKey.key3.fromExternalString(feld);
			dtaTabellen.data.daten.fromExternalString(wert);
		}
		else {
			// UEINH
			dtaTabellen.pKey.key1.fromExternalString("UEINH");
			// In this layout key3 holds the sub-unit, which shifts FELD to key4.
			dtaTabellen.pKey.key2.fromExternalString(orgeinheit);
			dtaTabellen.pKey.key3.fromExternalString(bereich);
			dtaTabellen.pKey.key4.fromExternalString(feld);
			dtaTabellen.data.daten.fromExternalString(wert);
		}
		
		// The action is always "IWRT" here. OrgEinheitInfoUpdate and OrgEinheitInfoInsertUpdate
		// replace it after calling this.
		return new Object[] {dtaTabellen, "IWRT"};
	}

	@Override
	public String getExportName() {
		return "Org.-Einheiten Info";
	}

	@Override
	public String getImportName() {
		return "Org.-Einheiten Info Neuanlage";
	}

	@Override
	public Object processExportRecord(Object[] data) throws Exception {
		DtaTabellen dtaTabellen = (DtaTabellen)data[0];
		LinkedHashMap<String,String> result = new LinkedHashMap<String,String>();
		
		// key1 is trimmed before the comparison. A key1 that is neither "ORGEINH" nor "UEINH"
		// yields an empty map.
		if ("ORGEINH".equals(dtaTabellen.pKey.key1.getContent().trim())) {
			// Unlike key1, these values go through B2Convert.withoutTrailingBlanks rather than
			// trim.
			result.put("ORGEINH", B2Convert.withoutTrailingBlanks(dtaTabellen.pKey.key2.getContent()));
			result.put("UEINH", "");
			result.put("FELD", B2Convert.withoutTrailingBlanks(dtaTabellen.pKey.key3.getContent()));
			result.put("WERT", B2Convert.withoutTrailingBlanks(dtaTabellen.data.daten.getContent()));
		}
		else if ("UEINH".equals(dtaTabellen.pKey.key1.getContent().trim())) {
			result.put("ORGEINH", B2Convert.withoutTrailingBlanks(dtaTabellen.pKey.key2.getContent()));
			result.put("UEINH", B2Convert.withoutTrailingBlanks(dtaTabellen.pKey.key3.getContent()));
			result.put("FELD", B2Convert.withoutTrailingBlanks(dtaTabellen.pKey.key4.getContent()));
			result.put("WERT", B2Convert.withoutTrailingBlanks(dtaTabellen.data.daten.getContent()));
		}
		
		return result;
	}

	@Override
	public Map<String, Map<Integer,String>> createRecordDescriptorList(Object... params) {
		Map<String, Map<Integer,String>> result = new LinkedHashMap<String, Map<Integer,String>>();
		Map<Integer, String> ird = new LinkedHashMap<Integer, String>();
		result.put(getExportName(), ird);
		
		int colIdx = 0;
		ird.put(colIdx++, "ORGEINH");
		ird.put(colIdx++, "UEINH");
		ird.put(colIdx++, "FELD");
		ird.put(colIdx++, "WERT");
		
		return result;
	}
}
