/*
 * Reuses the base info mapping but marks every record "IUPD" without checking whether the entry
 * exists.
 */
package de.ixnovo.Kai.filter.standard;

/**
 * Der Org.-Einheiten-Info-Veränderungs-Import des KAI-Filter-Standards.
 */
public class OrgEinheitInfoUpdate extends OrgEinheitInfo {
	@Override
	public Object[] processImportRecord(Object record) throws Exception {
		Object[] result = super.processImportRecord(record);
		
		result[1] = "IUPD";

		return result;
	}

	@Override
	public String getImportName() {
		return "Org.-Einheiten Info Veränderung";
	}

	@Override
	public int getImportMode() {
		return UPDATE;
	}
	
	@Override
	public String getExportName() {
		// Overrides the inherited export name with null.
		return null;
	}
}
