/*
 * Imports and exports free field values attached to buildings, floors and rooms, stored as
 * DtaTabellen rows under the user's manHH. The level is written into key1 as GEB, ETA or RAU. The
 * location path follows in the next keys, then the field name, with the value in daten. Export
 * reads key1 to turn a row back into the five columns GEB, ETA, RAU, FELD and WERT.
 */
package de.ixnovo.Kai.filter.standard;

import de.ixnovo.Basics.B2Convert;
import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.data.DtaTabellen;
import de.ixnovo.Kai.filter.IExportFilter;
import de.ixnovo.Kai.filter.IImportFilter;

import java.util.LinkedHashMap;
import java.util.Map;

public class StandortInfo implements IImportFilter, IExportFilter {

	@Override
	public int getImportMode() {
		return INSERT;
	}

	@Override
	public Object[] processImportRecord(Object record) throws Exception {
		final Map<String,String> recordMap = ((Map<String,String>)record);
		final String gebaeude = recordMap.get("GEB");
		final String etage = recordMap.get("ETA");
		final String raum = recordMap.get("RAU");
		final String feld = recordMap.get("FELD");
		final String wert = recordMap.get("WERT");
		
		final DtaTabellen dtaTabellen = new DtaTabellen();
		dtaTabellen.pKey.manHH.copyFrom(DialogController.getInstance().user.getManHH());

		// An empty ETA column selects the building level, an empty RAU column the floor level, and
		// anything else the room level. A column absent from the map is null and does not count as
		// empty, so the check moves on to the next level. Example: GEB "A", ETA "", RAU "", FELD
		// "Farbe" and WERT "rot" give key1 GEB, key2 A, key3 Farbe and daten rot.
		if (etage!=null && etage.trim().length()==0) {
			dtaTabellen.pKey.key1.fromExternalString("GEB");
			dtaTabellen.pKey.key2.fromExternalString(gebaeude);
			dtaTabellen.pKey.key3.fromExternalString(feld);
			dtaTabellen.data.daten.fromExternalString(wert);
			
		} else if (raum!=null && raum.trim().length()==0) {
			dtaTabellen.pKey.key1.fromExternalString("ETA");
			dtaTabellen.pKey.key2.fromExternalString(gebaeude);
			dtaTabellen.pKey.key3.fromExternalString(etage);
			dtaTabellen.pKey.key4.fromExternalString(feld);
			dtaTabellen.data.daten.fromExternalString(wert);
			
		} else {
			dtaTabellen.pKey.key1.fromExternalString("RAU");
			dtaTabellen.pKey.key2.fromExternalString(gebaeude);
			dtaTabellen.pKey.key3.fromExternalString(etage);
			dtaTabellen.pKey.key4.fromExternalString(raum);
			dtaTabellen.pKey.key5.fromExternalString(feld);
			dtaTabellen.data.daten.fromExternalString(wert);
		}
		
		// Every record is returned with IWRT; unlike Standort, no cache lookup or mode check is
		// made.
		return new Object[] {dtaTabellen,"IWRT"};
	}

	@Override
	public String getExportName() {
		return "Standorte Info";
	}

	@Override
	public String getImportName() {
		return "Standorte Info Neuanlage";
	}

	@Override
	public Object processExportRecord(Object[] data) throws Exception {
		DtaTabellen dtaTabellen = (DtaTabellen)data[0];
		LinkedHashMap result = new LinkedHashMap();
		
		// key1 is compared after trimming. Unused path columns export as empty strings, and
		// trailing blanks are cut from the rest. A row with any other key1 yields an empty map.
		if ("GEB".equals(dtaTabellen.pKey.key1.getContent().trim())) {
			result.put("GEB", B2Convert.withoutTrailingBlanks(dtaTabellen.pKey.key2.getContent()));
			result.put("ETA", "");
			result.put("RAU", "");
			result.put("FELD", B2Convert.withoutTrailingBlanks(dtaTabellen.pKey.key3.getContent()));
			result.put("WERT", B2Convert.withoutTrailingBlanks(dtaTabellen.data.daten.getContent()));
			
		} else if ("ETA".equals(dtaTabellen.pKey.key1.getContent().trim())) {
			result.put("GEB", B2Convert.withoutTrailingBlanks(dtaTabellen.pKey.key2.getContent()));
			result.put("ETA", B2Convert.withoutTrailingBlanks(dtaTabellen.pKey.key3.getContent()));
			result.put("RAU", "");
			result.put("FELD", B2Convert.withoutTrailingBlanks(dtaTabellen.pKey.key4.getContent()));
			result.put("WERT", B2Convert.withoutTrailingBlanks(dtaTabellen.data.daten.getContent()));
			
		} else if ("RAU".equals(dtaTabellen.pKey.key1.getContent().trim())) {
			result.put("GEB", B2Convert.withoutTrailingBlanks(dtaTabellen.pKey.key2.getContent()));
			result.put("ETA", B2Convert.withoutTrailingBlanks(dtaTabellen.pKey.key3.getContent()));
			result.put("RAU", B2Convert.withoutTrailingBlanks(dtaTabellen.pKey.key4.getContent()));
			result.put("FELD", B2Convert.withoutTrailingBlanks(dtaTabellen.pKey.key5.getContent()));
			result.put("WERT", B2Convert.withoutTrailingBlanks(dtaTabellen.data.daten.getContent()));
		}
		
		return result;
	}

	@Override
	public Map<String, Map<Integer, String>> createRecordDescriptorList(Object... params) {
		final Map<String, Map<Integer, String>> result = new LinkedHashMap<>();
		final Map<Integer, String> ird = new LinkedHashMap<>();
		result.put(getExportName(), ird);
		
		int colIdx = 0;
		ird.put(colIdx++, "GEB");
		ird.put(colIdx++, "ETA");
		ird.put(colIdx++, "RAU");
		ird.put(colIdx++, "FELD");
		ird.put(colIdx++, "WERT");
		
		return result;
	}

}
