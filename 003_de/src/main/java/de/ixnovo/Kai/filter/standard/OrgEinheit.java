package de.ixnovo.Kai.filter.standard;

import de.ixnovo.Kai.PojoConverter;
import de.ixnovo.Kai.cache.BereichCache;
import de.ixnovo.Kai.cache.OrgeinheitCache;
import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.data.DtaBereich;
import de.ixnovo.Kai.data.DtaMandant;
import de.ixnovo.Kai.data.DtaOrgEinheit;
import de.ixnovo.Kai.filter.IExportFilter;
import de.ixnovo.Kai.filter.IImportFilter;
import de.ixnovo.Kai.filterCtrl.ImportException;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Der Org.-Einheiten-Import des KAI-Filter-Standards.
 */
public class OrgEinheit implements IImportFilter, IExportFilter {
	private DialogController dc = DialogController.getInstance();
	/**
	 * The client's mandant data is read once, when the filter is created. It supplies the
	 * configured labels used in the error messages.
	 */
	private DtaMandant dtaMandant = PojoConverter.convertToDataGroup(dc.user.getBuckrParams(), DtaMandant.class);

	/**
	 * Schreibt die Daten aus dem Import-Datensatz in ein Daten-Objekt und
	 * liefert es zusammen mit der auszuführenden Aktion als Array zurück.
	 */
	@Override
	public Object[] processImportRecord(Object record) throws Exception {
		// result[0] receives the record object and result[1] receives the action code. Modes 1 and
		// 4 fix the action up front; for modes 2 and 3 it stays null until the cache lookup below.
		Object[] result = new Object[2];
		
		if (getImportMode()==INSERT) {
			result[1] = "IWRT";
		} else if (getImportMode()==DELETE) {
			result[1] = "ADEL";
		}

		@SuppressWarnings("unchecked")
		Map<String,Object> m = (Map<String,Object>)record;
		// Missing columns are treated as empty strings, so later length checks never see null.
		String orgEinheit = (String)m.get("orgeinheit");
		if (orgEinheit==null)
			orgEinheit = "";
		String bereich = (String)m.get("bereich");
		if (bereich==null)
			bereich = "";
		String bezeichnung = (String)m.get("bezeichnung");
		if (bezeichnung==null)
			bezeichnung = "";

		// Org.-Einheit darf nicht leer sein
		if (orgEinheit.trim().isEmpty())
			throw new ImportException("???", dtaMandant.data.bezeichnungOrgeinheit.toString().trim()+" erforderlich.");

		// orgEinheit is known to be non-blank at this point. Because of that, the else branch
		// always applies when there is no bereich.
		if (orgEinheit.length()>0&&bereich.length()>0) {
			/* Org.-Einheit und Bereich sind angegeben: es wird ein Bereich
			 * importiert.
			 */
			result[0] = new DtaBereich();
			((DtaBereich)result[0]).pKey.orgEinheitKey.manHH.copyFrom(dc.user.getManHH());
			((DtaBereich)result[0]).pKey.orgEinheitKey.orgeinheit.fromExternalString(orgEinheit);
			((DtaBereich)result[0]).pKey.bereich.fromExternalString(bereich);
			((DtaBereich)result[0]).data.bezeichnung.fromExternalString(bezeichnung);
			
			/* Ist noch keine Aktion festgelegt, wird im Cache gesucht: gibt es den
			 * Bereich schon, wird geändert, sonst neu angelegt. Bei "nur Änderung"
			 * führt ein fehlender Bereich zu einer Ausnahme.
			 */
			if (result[1]==null) {
				DtaBereich compare = dc.cacheManager.get(BereichCache.class).get(((DtaBereich)result[0]).pKey);
				// If the entry is found under a different Buchungskreis than the user's, the
				// import is rejected.
				if (compare!=null&&!compare.pKey.orgEinheitKey.manHH.isContentEqual(((DtaBereich)result[0]).pKey.orgEinheitKey.manHH))
					throw new ImportException(orgEinheit+"-"+bereich, dtaMandant.data.bezeichnungBereich.getContent().trim()+" ist im Buchungskreis "+compare.pKey.orgEinheitKey.manHH.haushalt.getContent()+" definiert.");
				// Example: in mode 3, a Bereich found in the cache gives IUPD and one not found
				// gives IWRT. In mode 2 the IWRT case ends in an exception instead.
				result[1] = (compare!=null)?"IUPD":"IWRT";
				if (getImportMode()==UPDATE&&result[1].equals("IWRT")) {
					// erstelle eine Ausnahme, dass der Datensatz noch nicht existiert, soll nur ändern
					throw new ImportException(orgEinheit+"-"+bereich, dtaMandant.data.bezeichnungBereich.getContent().trim()+" nicht vorhanden.");
				}
			}
		} else if (orgEinheit.length()>0) {
			/* Ohne Bereich wird nur die Orgeinheit importiert. Wenn sie nicht
			 * gefunden wird, wird sie neu angelegt.
			 */
			result[0] = new DtaOrgEinheit();
			((DtaOrgEinheit)result[0]).pKey.manHH.copyFrom(dc.user.getManHH());
			((DtaOrgEinheit)result[0]).pKey.orgeinheit.fromExternalString(orgEinheit);
			((DtaOrgEinheit)result[0]).data.bezeichnung.fromExternalString(bezeichnung);
			
			/* Ist noch keine Aktion festgelegt, wird im Cache gesucht: gibt es die
			 * Orgeinheit schon, wird geändert, sonst neu angelegt. Bei "nur Änderung"
			 * führt eine fehlende Orgeinheit zu einer Ausnahme.
			 */
			if (result[1]==null) {
				// Org.-Einheiten are looked up by name in the user's map, not by the full key. The
				// untrimmed toString() must therefore match the map's key form.
				Map<String,DtaOrgEinheit> orgMap = dc.cacheManager.get(OrgeinheitCache.class).getAll(dc.user.getManHH());
				DtaOrgEinheit compare = orgMap.get(((DtaOrgEinheit)result[0]).pKey.orgeinheit.toString());
				if (compare!=null&&!compare.pKey.manHH.isContentEqual(((DtaOrgEinheit)result[0]).pKey.manHH))
					throw new ImportException(orgEinheit, dtaMandant.data.bezeichnungOrgeinheit.getContent().trim()+" ist im Buchungskreis "+compare.pKey.manHH.haushalt.getContent()+" definiert.");
				result[1] = (compare!=null)?"IUPD":"IWRT";
				if (getImportMode()==UPDATE&&result[1].equals("IWRT")) {
					// erstelle eine Ausnahme, dass der Datensatz noch nicht existiert, soll nur ändern
					throw new ImportException(orgEinheit, dtaMandant.data.bezeichnungOrgeinheit.getContent().trim()+" nicht vorhanden.");
				}
			}
		}

		return result;
	}

	/**
	 * Schreibt die Werte einer Org.-Einheit bzw. eines Bereichs in eine Map.
	 */
	@Override
	public Object processExportRecord(Object[] data) throws Exception {
		LinkedHashMap<String,String> result = new LinkedHashMap<String,String>();

		// Records that are neither a DtaOrgEinheit nor a DtaBereich produce an empty map. An
		// Org.-Einheit is written with an empty "bereich", which is exactly the form the import
		// reads back as an Org.-Einheit.
		if (data[0] instanceof DtaOrgEinheit) {
			result.put("orgeinheit", ((DtaOrgEinheit)data[0]).pKey.orgeinheit.toString().trim());
			result.put("bereich", "");
			result.put("bezeichnung", ((DtaOrgEinheit)data[0]).data.bezeichnung.toString().trim());
		} else if (data[0] instanceof DtaBereich) {
			result.put("orgeinheit", ((DtaBereich)data[0]).pKey.orgEinheitKey.orgeinheit.toString().trim());
			result.put("bereich", ((DtaBereich)data[0]).pKey.bereich.toString().trim());
			result.put("bezeichnung", ((DtaBereich)data[0]).data.bezeichnung.toString().trim());
		}
		
		return result;
	}

	@Override
	public String getImportName() {
		return "Org.-Einheiten Neuanlage";
	}

	@Override
	public String getExportName() {
		return "Org.-Einheiten";
	}

	@Override
	public int getImportMode() {
		return INSERT;
	}

	/**
	 * Uses the same three columns, in the same order, as createRecordDescriptorList.
	 */
	public Map<Integer,String> createRecordDescriptor() {
		Map<Integer, String> result = new LinkedHashMap<Integer, String>();

		int colIdx = 0;
		result.put(colIdx++, "orgeinheit");
		result.put(colIdx++, "bereich");
		result.put(colIdx++, "bezeichnung");
		
		return result;
	}

	@Override
	public Map<String, Map<Integer,String>> createRecordDescriptorList(Object... params) {
		Map<String, Map<Integer,String>> result = new LinkedHashMap<String, Map<Integer,String>>();
		Map<Integer, String> ird = new LinkedHashMap<Integer, String>();
		result.put(getExportName(), ird);
		
		int colIdx = 0;
		ird.put(colIdx++, "orgeinheit");
		ird.put(colIdx++, "bereich");
		ird.put(colIdx++, "bezeichnung");
		
		return result;
	}
}
