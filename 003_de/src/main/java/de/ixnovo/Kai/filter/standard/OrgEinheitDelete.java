package de.ixnovo.Kai.filter.standard;

/**
 * Der Org.-Einheiten-Löschen-Import des KAI-Filter-Standards.
 */
public class OrgEinheitDelete extends OrgEinheit {
	/**
	 * Der Name für den Import-Filter.
	 */
	@Override
	public String getImportName() {
		return "Org.-Einheiten löschen";
	}
	
	
	/**
	 * Das ist das Löschen. 
	 */
	@Override
	public int getImportMode() {
		// Mode 4 sets the action ADEL without any cache lookup.
		return DELETE;
	}
}
