/*
 * With UPDATE, OrgEinheit's cache lookup throws an ImportException for any Orgeinheit or Bereich
 * not yet in the cache.
 */
package de.ixnovo.Kai.filter.standard;

/**
 * Der Org.-Einheiten-Import des KAI-Filter-Standards.
 */
public class OrgEinheitUpdate extends OrgEinheit {
	@Override
	public String getImportName() {
		return "Org.-Einheiten Veränderung";
	}
	
	@Override
	public int getImportMode() {
		return UPDATE;
	}
}
