package de.ixnovo.Kai.filter;

/**
 * Interface zur Implementierung von individuellen Filtern, die für
 * Import-Aufträge verwendet werden
 * 
 *
 */
public interface IImportFilter extends IFilter {
	
	/**
	 * Ist dieses Bit gesetzt, dürfen noch nicht vorhandene Sätze neu angelegt werden;
	 * sonst wird eine <code>ImportException</code> geworfen.
	 */
	public final static int INSERT = 1;

	/**
	 * Ist dieses Bit gesetzt, dürfen bereits vorhandene Sätze verändert werden;
	 * sonst wird eine <code>ImportException</code> geworfen.
	 */
	public final static int UPDATE = 2;

	/**
	 * Flag um Delete-Sätze durchzuführen
	 */
	public final static int DELETE = 4;
	
	/**
	 * Turns one input record into the array the import writes; each filter fixes the element
	 * layout itself.
	 */
	public abstract Object[] processImportRecord(Object record) throws Exception;
	
	/**
	 * Liefert den Modus, wie der Filter mit bekannten und unbekannten Sätzen umgeht;
	 * Kombination der Interface-Konstanten <code>INSERT</code>, <code>UPDATE</code>
	 * und <code>DELETE</code>.
	 */
	public abstract int getImportMode();
}
