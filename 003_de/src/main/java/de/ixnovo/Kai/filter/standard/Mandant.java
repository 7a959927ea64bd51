/*
 * Turns a Mandant data record into a map from database field name to trimmed text for export, and
 * describes the export's columns by index. Both methods walk the same 28 fields of DtaMandant in
 * the same order: the key fields mandant and haushalt first, then the data fields. Because of
 * this, the column at index n in the descriptor names the n-th entry of each exported map. The
 * class offers export only, so getImportName returns null.
 */
package de.ixnovo.Kai.filter.standard;

import de.ixnovo.Kai.data.DtaMandant;
import de.ixnovo.Kai.filter.IExportFilter;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Der Mandant-Export des KAI-Filter-Standards.
 */
public class Mandant implements IExportFilter {

	/**
	 * Expects the record as the first array element. An empty array throws
	 * ArrayIndexOutOfBoundsException, and any other type throws ClassCastException at the cast.
	 * Further elements are ignored.
	 */
	@Override
	public Object processExportRecord(Object[] data) throws Exception {
		DtaMandant dtaMandant = (DtaMandant)data[0];

		// LinkedHashMap keeps insertion order, so the entries follow the column order of
		// createRecordDescriptorList. Should two fields share a DB name, the later value replaces
		// the earlier one but keeps the earlier position.
		LinkedHashMap<String,String> result = new LinkedHashMap<String,String>();
		// Values are trimmed at both ends, so a padded content such as " 01 " is exported as "01".
		result.put(dtaMandant.pKey.mandant.getDbFieldName(), dtaMandant.pKey.mandant.toString().trim());
		result.put(dtaMandant.pKey.haushalt.getDbFieldName(), dtaMandant.pKey.haushalt.toString().trim());
		result.put(dtaMandant.data.bezeichnung.getDbFieldName(), dtaMandant.data.bezeichnung.toString().trim());
		result.put(dtaMandant.data.barcodehead.getDbFieldName(), dtaMandant.data.barcodehead.toString().trim());
		result.put(dtaMandant.data.barcodefoot.getDbFieldName(), dtaMandant.data.barcodefoot.toString().trim());
		result.put(dtaMandant.data.noAnlBu.getDbFieldName(), dtaMandant.data.noAnlBu.toString().trim());
		result.put(dtaMandant.data.conname.getDbFieldName(), dtaMandant.data.conname.toString().trim());
		result.put(dtaMandant.data.dialogtab.getDbFieldName(), dtaMandant.data.dialogtab.toString().trim());
		result.put(dtaMandant.data.importtab.getDbFieldName(), dtaMandant.data.importtab.toString().trim());
		result.put(dtaMandant.data.exporttab.getDbFieldName(), dtaMandant.data.exporttab.toString().trim());
		result.put(dtaMandant.data.invnumformatclass.getDbFieldName(), dtaMandant.data.invnumformatclass.toString().trim());
		result.put(dtaMandant.data.exportdir.getDbFieldName(), dtaMandant.data.exportdir.toString().trim());
		result.put(dtaMandant.data.extinherit.getDbFieldName(), dtaMandant.data.extinherit.toString().trim());
		result.put(dtaMandant.data.autoinvnum.getDbFieldName(), dtaMandant.data.autoinvnum.toString().trim());
		result.put(dtaMandant.data.invNummerVorb.getDbFieldName(), dtaMandant.data.invNummerVorb.toString().trim());
		result.put(dtaMandant.data.featurecode.getDbFieldName(), dtaMandant.data.featurecode.toString().trim());
		result.put(dtaMandant.data.bezeichnungGebaeude.getDbFieldName(), dtaMandant.data.bezeichnungGebaeude.toString().trim());
		result.put(dtaMandant.data.bezeichnungGebaeude2.getDbFieldName(), dtaMandant.data.bezeichnungGebaeude2.toString().trim());
		result.put(dtaMandant.data.bezeichnungEtage.getDbFieldName(), dtaMandant.data.bezeichnungEtage.toString().trim());
		result.put(dtaMandant.data.bezeichnungEtagen.getDbFieldName(), dtaMandant.data.bezeichnungEtagen.toString().trim());
		result.put(dtaMandant.data.bezeichnungRaum.getDbFieldName(), dtaMandant.data.bezeichnungRaum.toString().trim());
		result.put(dtaMandant.data.bezeichnungRaeume.getDbFieldName(), dtaMandant.data.bezeichnungRaeume.toString().trim());
		result.put(dtaMandant.data.bezeichnungOrgeinheit.getDbFieldName(), dtaMandant.data.bezeichnungOrgeinheit.toString().trim());
		result.put(dtaMandant.data.bezeichnungOrgeinheiten.getDbFieldName(), dtaMandant.data.bezeichnungOrgeinheiten.toString().trim());
		result.put(dtaMandant.data.bezeichnungBereich.getDbFieldName(), dtaMandant.data.bezeichnungBereich.toString().trim());
		result.put(dtaMandant.data.bezeichnungBereiche.getDbFieldName(), dtaMandant.data.bezeichnungBereiche.toString().trim());
		result.put(dtaMandant.data.etityp.getDbFieldName(), dtaMandant.data.etityp.toString().trim());
		result.put(dtaMandant.data.etilay.getDbFieldName(), dtaMandant.data.etilay.toString().trim());
		
		return result;
	}

	/**
	 * Name under which this export is offered, and the key of the descriptor built below.
	 */
	@Override
	public String getExportName() {
		return "Mandanten";
	}

	/**
	 * No import exists for this filter, so null is returned; the class implements only
	 * IExportFilter.
	 */
	@Override
	public String getImportName() {
		return null;
	}

	/**
	 * Builds a single descriptor keyed by the export name "Mandanten"; the params are not used.
	 */
	@Override
	public Map<String, Map<Integer,String>> createRecordDescriptorList(Object... params) {
		Map<String, Map<Integer,String>> result = new LinkedHashMap<String, Map<Integer,String>>();
		Map<Integer, String> ird = new LinkedHashMap<Integer, String>();
		// The inner map is registered before it is filled. The outer map holds the same reference,
		// so the puts below appear in the result.
		result.put(getExportName(), ird);

		int colIdx = 0;
		// A fresh DtaMandant is created only to read field names; its contents are never used.
		DtaMandant dtaMandant = new DtaMandant();
		// colIdx++ hands out 0 first, so mandant is column 0, haushalt column 1, and so on.
		ird.put(colIdx++, dtaMandant.pKey.mandant.getDbFieldName());
		ird.put(colIdx++, dtaMandant.pKey.haushalt.getDbFieldName());
		ird.put(colIdx++, dtaMandant.data.bezeichnung.getDbFieldName());
		ird.put(colIdx++, dtaMandant.data.barcodehead.getDbFieldName());
		ird.put(colIdx++, dtaMandant.data.barcodefoot.getDbFieldName());
		ird.put(colIdx++, dtaMandant.data.noAnlBu.getDbFieldName());
		ird.put(colIdx++, dtaMandant.data.conname.getDbFieldName());
		ird.put(colIdx++, dtaMandant.data.dialogtab.getDbFieldName());
		ird.put(colIdx++, dtaMandant.data.importtab.getDbFieldName());
		ird.put(colIdx++, dtaMandant.data.exporttab.getDbFieldName());
		ird.put(colIdx++, dtaMandant.data.invnumformatclass.getDbFieldName());
		ird.put(colIdx++, dtaMandant.data.exportdir.getDbFieldName());
		ird.put(colIdx++, dtaMandant.data.extinherit.getDbFieldName());
		ird.put(colIdx++, dtaMandant.data.autoinvnum.getDbFieldName());
		ird.put(colIdx++, dtaMandant.data.invNummerVorb.getDbFieldName());
		ird.put(colIdx++, dtaMandant.data.featurecode.getDbFieldName());
		ird.put(colIdx++, dtaMandant.data.bezeichnungGebaeude.getDbFieldName());
		ird.put(colIdx++, dtaMandant.data.bezeichnungGebaeude2.getDbFieldName());
		ird.put(colIdx++, dtaMandant.data.bezeichnungEtage.getDbFieldName());
		ird.put(colIdx++, dtaMandant.data.bezeichnungEtagen.getDbFieldName());
		ird.put(colIdx++, dtaMandant.data.bezeichnungRaum.getDbFieldName());
		ird.put(colIdx++, dtaMandant.data.bezeichnungRaeume.getDbFieldName());
		ird.put(colIdx++, dtaMandant.data.bezeichnungOrgeinheit.getDbFieldName());
		ird.put(colIdx++, dtaMandant.data.bezeichnungOrgeinheiten.getDbFieldName());
		ird.put(colIdx++, dtaMandant.data.bezeichnungBereich.getDbFieldName());
		ird.put(colIdx++, dtaMandant.data.bezeichnungBereiche.getDbFieldName());
		ird.put(colIdx++, dtaMandant.data.etityp.getDbFieldName());
		// Last of the 28 columns, index 27. A field added here needs the matching put in
		// processExportRecord at the same position.
		ird.put(colIdx++, dtaMandant.data.etilay.getDbFieldName());

		return result;
	}
}
