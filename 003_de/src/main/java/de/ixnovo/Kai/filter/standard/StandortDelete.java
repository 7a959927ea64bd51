/*
 * Runs the Standort import in DELETE mode, so every record is sent as ADEL.
 */
package de.ixnovo.Kai.filter.standard;

public class StandortDelete extends Standort {
	
	@Override
	public String getImportName() {
		return "Standorte löschen";
	}
	
	@Override
	public int getImportMode() {
		return DELETE;
	}
}
