/*
 * Same conversion as AnlTab, but with mode INSERT | UPDATE (3), so unknown fields are created and
 * existing ones changed.
 */
package de.ixnovo.Kai.filter.standard;

public class AnlTabInsertUpdate extends AnlTab {

	@Override
	public String getImportName() {
		return "Anlagen-Tableaus Neuanlage & Veränderung";
	}

	@Override
	public int getImportMode() {
		return INSERT | UPDATE;
	}

}
