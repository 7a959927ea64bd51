package de.ixnovo.Kai.filter.standard;

/**
 * Der Muster-Import des KAI-Filter-Standards.
 */
public class MusterUpdate extends Muster {
	/**
	 * Der Name für den Import-Filter.
	 */
	@Override
	public String getImportName() {
		return "Muster Veränderung";
	}
	
	@Override
	public int getImportMode() {
		// Mode 2 only updates existing records. This overrides the mode 1 inherited from Muster,
		// while the export name "Muster" is kept.
		return UPDATE;
	}
}
