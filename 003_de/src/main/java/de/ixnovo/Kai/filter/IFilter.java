package de.ixnovo.Kai.filter;

import java.util.Map;

/**
 * Interface für alle Filter; s.a. {@link IImportFilter} und {@link IExportFilter}
 * 
 *
 */
public interface IFilter {
	
	/**
	 * Diese Methode dient der Erzeugung der sichtbaren Bezeichnungen, die in 
	 * Combo-Boxen zur Auswahl von Import- bzw. Export-Ausgabeformat angeboten
	 * werden sollen.
	 * @return String
	 */
	public abstract String getImportName();

	/**
	 * Diese Methode dient der Erzeugung der sichtbaren Bezeichnungen, die in 
	 * Combo-Boxen zur Auswahl von Import- bzw. Export-Ausgabeformat angeboten
	 * werden sollen.
	 * @return String
	 */
	public abstract String getExportName();

	/**
	 * Liefert je Satzbeschreibung die Spaltennamen, geordnet nach Spaltenindex.
	 */
	public abstract Map<String, Map<Integer,String>> createRecordDescriptorList(Object...objects);

	/**
	 * Kann von einem <code>IFilter</code> überschrieben werden -
	 * wenn man keine Vorschaltdialoge möchte.
	 */
	default boolean canVorschaltDialog() {
		// Defaults to true, so a filter gets the pre-dialogs unless it overrides this.
		return true;
	}

}
