package de.ixnovo.Kai.filter.standard;

/**
 * Der Muster-Import des KAI-Filter-Standards.
 */
public class MusterInsertUpdate extends Inventar {
	/**
	 * Der Name für den Import-Filter.
	 */
	@Override
	public String getImportName() {
		return "Muster Neuanlage & Veränderung";
	}
	
	@Override
	public int getImportMode() {
		// Mode 3 updates existing records and creates missing ones.
		return INSERT | UPDATE;
	}
}
