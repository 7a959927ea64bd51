/*
 * Imports and exports the location hierarchy of buildings, floors and rooms, one level per record.
 * processImportRecord reads up to three path columns, picks the deepest level that is filled and
 * builds a DtaGebaeude, DtaEtage or DtaRaum keyed under the user's manHH. The operation code comes
 * from getImportMode, or from a cache lookup when the mode is neither INSERT nor DELETE.
 * processExportRecord writes the same Standort1 to Standort3 and bezeichnung columns the import
 * reads. Error texts use the client's own labels for the three levels.
 */
package de.ixnovo.Kai.filter.standard;

import de.ixnovo.Kai.PojoConverter;
import de.ixnovo.Kai.cache.EtageCache;
import de.ixnovo.Kai.cache.GebaeudeCache;
import de.ixnovo.Kai.cache.RaumCache;
import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.data.DtaEtage;
import de.ixnovo.Kai.data.DtaGebaeude;
import de.ixnovo.Kai.data.DtaMandant;
import de.ixnovo.Kai.data.DtaRaum;
import de.ixnovo.Kai.filter.IExportFilter;
import de.ixnovo.Kai.filter.IImportFilter;
import de.ixnovo.Kai.filterCtrl.ImportException;

import java.util.LinkedHashMap;
import java.util.Map;

public class Standort implements IImportFilter, IExportFilter {

	/**
	 * Both fields are set once, when the filter object is created.
	 */
	private DialogController dc = DialogController.getInstance();
	/**
	 * dtaMandant supplies the labels for building, floor and room that appear in the error
	 * messages.
	 */
	private DtaMandant dtaMandant = PojoConverter.convertToDataGroup(dc.user.getBuckrParams(), DtaMandant.class);

	@Override
	public Object[] processImportRecord(Object record) throws Exception {
		final Object[] result = new Object[2];
		// INSERT and DELETE fix the code up front; any other mode leaves result[1] null, so each
		// branch below decides it from the cache.
		if (getImportMode()==INSERT)
			result[1] = "IWRT";
		else
		if (getImportMode()==DELETE)
			result[1] = "ADEL";
		final Map m = (Map) record;
		// Each level accepts either the numbered Standort column or the named column, and prefers
		// the numbered one. A value missing from both becomes an empty string.
		String gebaeude = (String) m.get("Standort1");
		if ( gebaeude==null ) gebaeude = (String) m.get("gebaeude");
		if ( gebaeude==null ) gebaeude = "";
		
		String etage = (String) m.get("Standort2");
		if ( etage==null ) etage = (String) m.get("etage");
		if ( etage==null ) etage = "";
		
		String raum = (String) m.get("Standort3");
		if ( raum==null ) raum = (String) m.get("raum");
		if ( raum==null ) raum = "";
		
		String bezeichnung = (String) m.get("bezeichnung");
		if ( bezeichnung==null ) bezeichnung = "";
		
		// A building is always required, and a room needs a floor. Both errors use "???" as the
		// record identifier.
		if (gebaeude.trim().isEmpty())
			throw new ImportException("???",dtaMandant.data.bezeichnungGebaeude.toString().trim()+" erforderlich.");
		if (etage.trim().isEmpty() && !raum.trim().isEmpty())
			throw new ImportException("???",
					dtaMandant.data.bezeichnungRaum.toString().trim()+" ohne "
							+dtaMandant.data.bezeichnungEtage.toString().trim()+" angegeben.");
		
		// The deepest filled level wins: all three give a room, building and floor give a floor,
		// and building alone gives a building. Example: Standort1 "A", Standort2 "1" and Standort3
		// "" produce a DtaEtage with key A-1.
		if ( gebaeude.length()>0 && etage.length()>0 && raum.length()>0 ) {
			final DtaRaum dta = new DtaRaum();
			dta.pKey.etageKey.gebaeudeKey.manHH.copyFrom(dc.user.getManHH());
			dta.pKey.etageKey.gebaeudeKey.gebaeude.fromExternalString(gebaeude);
			dta.pKey.etageKey.etage.fromExternalString(etage);
			dta.pKey.raum.fromExternalString(raum);
			dta.data.bezeichnung.fromExternalString(bezeichnung);
			
			if ( result[1]==null ) { 
				final DtaRaum compare = dc.cacheManager.get(RaumCache.class).get(dta.pKey);
				// A cached entry under a different manHH is rejected, and the message names that
				// entry's haushalt.
				if (compare!=null && !compare.pKey.etageKey.gebaeudeKey.manHH.isContentEqual(dta.pKey.etageKey.gebaeudeKey.manHH))
					throw new ImportException(gebaeude+"-"+etage+"-"+raum,
							dtaMandant.data.bezeichnungRaum.getContent().trim()+" ist im Buchungskreis "+compare.pKey.etageKey.gebaeudeKey.manHH.haushalt.getContent()+" definiert.");
				// Otherwise an existing room is updated with IUPD and a new one written with IWRT;
				// in UPDATE mode a new room is an error instead.
				result[1] = ( compare!=null ) ? "IUPD" : "IWRT";
				if ( getImportMode()==UPDATE && result[1].equals("IWRT") && compare==null )
					throw new ImportException(gebaeude+"-"+etage+"-"+raum,dtaMandant.data.bezeichnungRaum.getContent().trim()+" nicht vorhanden.");
			}
			
			result[0] = dta;
		} else if ( gebaeude.length()>0 && etage.length()>0 ) {
			final DtaEtage dta = new DtaEtage();
			dta.pKey.gebaeudeKey.manHH.copyFrom(dc.user.getManHH());
			dta.pKey.gebaeudeKey.gebaeude.fromExternalString(gebaeude);
			dta.pKey.etage.fromExternalString(etage);
			dta.data.bezeichnung.fromExternalString(bezeichnung);
			
			if ( result[1]==null ) {
				// This is the same cache check as for rooms, applied to the floor key.
				final DtaEtage compare = dc.cacheManager.get(EtageCache.class).get(dta.pKey);
				if (compare!=null && !compare.pKey.gebaeudeKey.manHH.isContentEqual(dta.pKey.gebaeudeKey.manHH))
					throw new ImportException(gebaeude+"-"+etage,
							dtaMandant.data.bezeichnungEtage.getContent().trim()+" ist im Buchungskreis "+compare.pKey.gebaeudeKey.manHH.haushalt.getContent()+" definiert.");
				result[1] = compare!=null ? "IUPD" : "IWRT";
				if ( getImportMode()==UPDATE && result[1].equals("IWRT") )
					throw new ImportException(gebaeude+"-"+etage,dtaMandant.data.bezeichnungEtage.getContent().trim()+" nicht vorhanden.");
			}
			
			result[0] = dta;
		} else if ( gebaeude.length()>0 ) {
			final DtaGebaeude dta = new DtaGebaeude();
			dta.pKey.manHH.copyFrom(dc.user.getManHH());
			dta.pKey.gebaeude.fromExternalString(gebaeude);
			dta.data.bezeichnung.fromExternalString(bezeichnung);
			
			if ( result[1]==null ) {
				final DtaGebaeude compare = dc.cacheManager.get(GebaeudeCache.class).get(dta.pKey);
				if (compare!=null && !compare.pKey.manHH.isContentEqual(dta.pKey.manHH))
					throw new ImportException(gebaeude,
							dtaMandant.data.bezeichnungGebaeude.getContent().trim()+" ist im Buchungskreis "+compare.pKey.manHH.haushalt.getContent()+" definiert.");
				result[1] = ( compare!=null ) ? "IUPD" : "IWRT";
				if ( getImportMode()==UPDATE && result[1].equals("IWRT") )
					throw new ImportException(gebaeude,dtaMandant.data.bezeichnungGebaeude.getContent().trim()+" nicht vorhanden.");
			}
			
			result[0] = dta;
		}
		// A missing building has already thrown above, so result[0] is always set by one of the
		// three branches.
		return result;
	}

	@Override
	public Object processExportRecord(Object[] data) throws Exception {
		// The record type decides how many path columns are filled, and unused levels export as
		// empty strings. Any other record type gives an empty map.
		final LinkedHashMap result = new LinkedHashMap();
		if ( data[0] instanceof DtaGebaeude ) {
			result.put("Standort1", ((DtaGebaeude)data[0]).pKey.gebaeude.toString().trim());
			result.put("Standort2", "");
			result.put("Standort3", "");
			result.put("bezeichnung", ((DtaGebaeude)data[0]).data.bezeichnung.toString().trim());
		} else
		if ( data[0] instanceof DtaEtage ) {
			result.put("Standort1", ((DtaEtage)data[0]).pKey.gebaeudeKey.gebaeude.toString().trim());
			result.put("Standort2", ((DtaEtage)data[0]).pKey.etage.toString().trim());
			result.put("Standort3", "");
			result.put("bezeichnung", ((DtaEtage)data[0]).data.bezeichnung.toString().trim());
		} else
		if ( data[0] instanceof DtaRaum ) {
			result.put("Standort1", ((DtaRaum)data[0]).pKey.etageKey.gebaeudeKey.gebaeude.toString().trim());
			result.put("Standort2", ((DtaRaum)data[0]).pKey.etageKey.etage.toString().trim());
			result.put("Standort3", ((DtaRaum)data[0]).pKey.raum.toString().trim());
			result.put("bezeichnung", ((DtaRaum)data[0]).data.bezeichnung.toString().trim());
		}
		return result;
	}

	@Override
	public String getImportName() {
		return "Standorte Neuanlage";
	}

	@Override
	public int getImportMode() {
		return INSERT;
	}

	@Override
	public String getExportName() {
		return "Standorte";
	}
	
	@Override
	public Map<String, Map<Integer, String>> createRecordDescriptorList(Object... params) {
		final Map<String, Map<Integer, String>> result = new LinkedHashMap<>();
		
		final Map<Integer, String> ird = new LinkedHashMap<>();
		result.put(getExportName(), ird);
		
		int colIdx = 0;
		ird.put(colIdx++, "Standort1");
		ird.put(colIdx++, "Standort2");
		ird.put(colIdx++, "Standort3");
		ird.put(colIdx++, "bezeichnung");
		
		return result;
	}

}
