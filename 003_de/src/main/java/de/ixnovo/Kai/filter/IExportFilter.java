package de.ixnovo.Kai.filter;

/**
 * Interface zur Implementierung von individuellen Filtern, die über
 * Export-Aufträge aufgerufen werden
 *
 */
public interface IExportFilter extends IFilter {

	/**
	 * Gets the record parts and returns the value to write; each filter fixes the array layout
	 * itself.
	 */
	public abstract Object processExportRecord(Object[] record) throws Exception;

}
