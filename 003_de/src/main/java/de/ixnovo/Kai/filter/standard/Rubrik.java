/*
 * Imports and exports Rubrik records as maps keyed by column name. On import, processImportRecord
 * builds a new DtaRubrik and fills every element field from the map by its database field name,
 * using putValuesFromImportMap and getValue. It then asks the overridable getOpecod hook for the
 * operation code and checks any fsichtbar formula, returning the record and the code as a
 * two-element array. Export walks the same field tree the other way and leaves out mandant and
 * haushalt. createRecordDescriptorList fixes the six column positions.
 */
package de.ixnovo.Kai.filter.standard;

import de.ixnovo.DataItems.B2DataElementItem;
import de.ixnovo.DataItems.B2DataItem;
import de.ixnovo.DataItems.B3DataGroupItem;
import de.ixnovo.Kai.cache.RubrikCache;
import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.client.KaiClient;
import de.ixnovo.Kai.client.freeitemsdef.FidMethods;
import de.ixnovo.Kai.data.DtaFreeItem;
import de.ixnovo.Kai.data.DtaRubrik;
import de.ixnovo.Kai.data.DtaRubrikPKey;
import de.ixnovo.Kai.filter.IExportFilter;
import de.ixnovo.Kai.filter.IImportFilter;
import de.ixnovo.Kai.filterCtrl.ImportException;
import de.ixnovo.Kai.freeItems.FormelFunctions;
import de.ixnovo.Kai.freeItems.FormelParser;
import de.ixnovo.Kai.freeItems.FreeItem;
import de.ixnovo.Kai.freeItems.FreeItemException;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Import/Export-Handler für Rubriken.<br>
 * <br>
 * Spalten: rubrik, bezeichnung, fsichtbar, pos, bewegung, aenderbar<br>
 */
public class Rubrik implements IImportFilter, IExportFilter {

	@Override
	public int getImportMode() {
		return INSERT;
	}
	
	/**
	 * Each import starts from a new, empty DtaRubrik, so no values carry over from one record to
	 * the next.
	 */
	private B3DataGroupItem createNewGroupItem() {
		return new DtaRubrik();
	}
	
	/**
	 * Resolves one column. mandant and haushalt always come from the logged-in user and ignore the
	 * map, a present value is trimmed, and a missing column falls back to a default or fails.
	 * Example: with neither fsichtbar nor sichtbar given, sichtbar defaults to "1", so fsichtbar
	 * becomes an empty string; with sichtbar "0" it becomes N wrapped in double quotes.
	 */
	private String getValue(Map<String,String> inputMap,String key) throws ImportException {
		DialogController dc = DialogController.getInstance();
		if ( key.equals("mandant") ) {
			return dc.user.getMandantString();
		} else
		if ( key.equals("haushalt") ) {
			return dc.user.getBucKreisString();
		} else
		if ( !inputMap.containsKey(key) ) {
			if ( key.equals("bewegung")) {
				return "0";
			}
			if ( key.equals("aenderbar")) {
				return "1";
			}
			if ( key.equals("fsichtbar")) {
				// binde in Anführungszeichen
				String sichtbar = getValue(inputMap,"sichtbar").trim();
				if (sichtbar.length()>0 && !sichtbar.equals("0"))
					return "";
				else
					return "\"N\"";
			}
			if ( key.equals("sichtbar")) {
				return "1";
			}
			if ( key.equals("pos")) {
				return "000";
			}
			// Any missing column without a default aborts this record with "erforderlich".
			throw new ImportException(null,key+" erforderlich.");
		} else {
			return inputMap.get(key).trim();
		}
	}
	
	/**
	 * Walks the group's fields depth-first, recursing into nested groups, and sets each element
	 * whose database field name is non-empty from getValue. Any other item type aborts with an
	 * exception.
	 */
	private void putValuesFromImportMap(Map<String,String> inputMap,B3DataGroupItem groupItem) throws Exception {
		Iterator<String> i = groupItem.fieldNameIterator();
		while ( i.hasNext() ) {
			String attributeName = i.next();
			B2DataItem dataItem = groupItem.getItemByFieldName(attributeName);
			
			if ( dataItem instanceof B3DataGroupItem ) {
				putValuesFromImportMap(inputMap, (B3DataGroupItem) dataItem);
			} else
			if ( dataItem instanceof B2DataElementItem ) {
				B2DataElementItem dataElementItem = (B2DataElementItem) dataItem;
				String key = dataElementItem.getDbFieldName();
				if ( key!=null && key.length()!=0 ) {
					dataElementItem.fromExternalString( getValue(inputMap,key) );
				}
			} else {
				throw new Exception("Die Klasse "+dataItem.getClass().getName()+" wird nicht unterstützt.");
			}
		}
	}

	/**
	 * Bestimme OPECOD.
	 */
	protected String getOpecod(B3DataGroupItem dataGroupItem) throws Exception {
		DialogController dc = DialogController.getInstance();
		
		// The key is cloned and its manHH set from the user's before the cache lookup, so the
		// check runs within the current user's mandant and haushalt.
		final DtaRubrikPKey dtaRubrikPKey = (DtaRubrikPKey) ((DtaRubrik)dataGroupItem).pKey.clone();
		dtaRubrikPKey.manHH.copyFrom(dc.user.getManHH());
		
		// existierenden Rubrik-Code bestimmen
		final DtaRubrik dtaRubrik = dc.cacheManager.get(RubrikCache.class).get(dtaRubrikPKey);
		// Plain insert: an existing Rubrik rejects the record, otherwise it is written with IWRT.
		if (dtaRubrik!=null)
			throw new ImportException(dtaRubrikPKey.rubrik.getContent(),"Rubrik schon vorhanden.");
		
		return "IWRT";
	}

	@Override
	public Object[] processImportRecord(Object record) throws Exception {
		DialogController dc = DialogController.getInstance();
		final Object[] result = new Object[2];
		final Map<String,String> importMap = (Map<String,String>) record;
		final B3DataGroupItem dataGroupItem = createNewGroupItem();
		result[0] = dataGroupItem;
		// Values must be filled before getOpecod runs, because it reads the Rubrik key from the
		// filled record.
		putValuesFromImportMap(importMap, dataGroupItem);
		result[1] = getOpecod(dataGroupItem);
		result[0] = dataGroupItem;
		
		// Überprüfung der Formel
		final DtaRubrik rubrik = (DtaRubrik)result[0];
		// A non-empty fsichtbar holds a formula. It is checked as a Schalter-type Formel free item
		// against the free items of the user's mandant and Buchungskreis.
		if (!rubrik.data.fsichtbar.isContentEmpty()) {
			try {
				final Map<String,FreeItem> fiMap = FidMethods.createFreeItems(
						dc.cacheManager,dc.user.getMandantString(),dc.user.getBucKreisString(),"","",null);
				final DtaFreeItem dfi = new DtaFreeItem();
				dfi.data.datatyp.fromExternalString("Schalter");
				dfi.data.kategorie.fromExternalString("Formel");
				dfi.data.formel.fromExternalString(rubrik.data.fsichtbar.getContent().trim());
				final FreeItem newFi = new FreeItem(dfi);
				FormelParser.checkFormel(newFi, fiMap, null, 
						new FormelFunctions(
								KaiClient.getInstance().getServiceProvider(),
								dc.user.getUser(),dc.user.getBuckr()));
			} catch (FreeItemException e) {
				// Only formula errors become an ImportException tagged with the Rubrik code; other
				// exceptions pass up unchanged.
				throw new ImportException(rubrik.pKey.rubrik.toString().trim(),e.getMessage());
			}
		}
		
		return result;
	}

	@Override
	public String getExportName() {
		return "Rubrik";
	}

	@Override
	public String getImportName() {
		return "Rubrik Neuanlage";
	}

	/**
	 * Nimm den Wert aus dem angegebene Feld. mandant und haushalt werden ignoriert.
	 */
	private void setValue(LinkedHashMap<String, String> exportMap, String key, B2DataElementItem value) {
		// mandant and haushalt are left out of the export map, just as getValue takes them from
		// the user on import.
		if ( key.equals("mandant") ) {
			return;
		} else
		if ( key.equals("haushalt") ) {
			return;
		} else {
			exportMap.put(key, value.toExternalString());
		}
	}

	/**
	 * Mirrors putValuesFromImportMap in the same depth-first order, so the LinkedHashMap keeps the
	 * columns in field order. Element items with an empty database field name are skipped.
	 */
	private void processExportRecord(LinkedHashMap<String, String> exportMap, B3DataGroupItem groupItem) throws Exception {
		Iterator<String> i = groupItem.fieldNameIterator();
		while ( i.hasNext() ) {
			String attributdName = i.next();
			B2DataItem dataItem = groupItem.getItemByFieldName(attributdName);
			
			if ( dataItem instanceof B3DataGroupItem ) {
				processExportRecord(exportMap, (B3DataGroupItem) dataItem);
			} else
			if ( dataItem instanceof B2DataElementItem ) {
				B2DataElementItem dataElementItem = (B2DataElementItem) dataItem;
				String key = dataElementItem.getDbFieldName();
				if ( key!=null && key.length()!=0 ) {
					setValue(exportMap, key, dataElementItem);
				}
			} else {
				throw new Exception("Die Klasse "+dataItem.getClass().getName()+" wird nicht unterstützt.");
			}
		}
	}

	@Override
	public Object processExportRecord(Object param[]) throws Exception {
		LinkedHashMap<String, String> result = new LinkedHashMap<String, String>();
		// Only param[0] is read, and it must be a B3DataGroupItem or the cast fails.
		B3DataGroupItem groupItem = (B3DataGroupItem) param[0];
		
		processExportRecord(result,groupItem);
		
		return result;	
	}

	@Override
	public Map<String,Map<Integer,String>> createRecordDescriptorList(Object...params) {
		Map<String,Map<Integer,String>> result = new LinkedHashMap<String, Map<Integer,String>>();
		
		Map<Integer,String> ird = new LinkedHashMap<Integer, String>();
		result.put(getExportName(), ird);
		
		// Column positions run from 0, giving rubrik 0 through aenderbar 5, all under the export
		// name Rubrik.
		int colIdx = 0;
		ird.put(colIdx++, "rubrik");
		ird.put(colIdx++, "bezeichnung");
		ird.put(colIdx++, "fsichtbar");
		ird.put(colIdx++, "pos");
		ird.put(colIdx++, "bewegung");
		ird.put(colIdx++, "aenderbar");
		
		
		return result;
	}
}
