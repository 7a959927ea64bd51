/*
 * Same conversion as AnlTab, but with UPDATE (2) only, so fields missing from the cache are
 * rejected.
 */
package de.ixnovo.Kai.filter.standard;

public class AnlTabUpdate extends AnlTab {

	@Override
	public String getImportName() {
		return "Anlagen-Tableaus Veränderung";
	}

	@Override
	public int getImportMode() {
		return UPDATE;
	}

}
