package de.ixnovo.Kai.filter.standard;

/**
 * Der Muster-Import/Export des KAI-Filter-Standards.
 */
public class Muster extends Inventar {
	/**
	 * Dies ist der Import des Musters. Das ist nichts anderes
	 * als eine Neuanlage.
	 */
	@Override
	public String getImportName() {
		return "Muster Neuanlage";
	}

	/**
	 * Der Name für den Export-Filter.
	 */
	@Override
	public String getExportName() {
		return "Muster";
	}
	
	@Override
	public int getImportMode() {
		// Mode 1 is plain creation of new records.
		return INSERT;
	}
}
