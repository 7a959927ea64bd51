/*
 * With INSERT | UPDATE, OrgEinheit's cache lookup chooses "IUPD" or "IWRT" and never rejects
 * missing entries.
 */
package de.ixnovo.Kai.filter.standard;

/**
 * Der Org.-Einheiten-Import des KAI-Filter-Standards.
 */
public class OrgEinheitInsertUpdate extends OrgEinheit {
	@Override
	public String getImportName() {
		return "Org.-Einheiten Neuanlage & Veränderung";
	}
	
	@Override
	public int getImportMode() {
		return INSERT | UPDATE;
	}
}
