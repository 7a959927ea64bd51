/*
 * Orders AnlTabFeldDef objects by mandant, then buckr, then table name, then field name, through
 * one shared comparator that getInstance creates lazily.
 */
package de.ixnovo.Kai.shared.comparator;

import de.ixnovo.Kai.pojo.AnlTabFeldDef;

import java.util.Comparator;

/**
 * Sortiert hierarchisch nach Mandant, Buckr, Tabname, Feldname.<br>
 *
 */
public class AnlTabFeldDefComparator implements Comparator<AnlTabFeldDef> {

	private static AnlTabFeldDefComparator instance;

	private AnlTabFeldDefComparator() {
		super();
	}

	@Override
	public int compare(AnlTabFeldDef o1, AnlTabFeldDef o2) {
		// A null first argument sorts before anything, so compare(null, null) returns -1.
		if (o1 == null)
			return -1;
		if (o2 == null)
			return 1;

		int result = o1.getMandant().compareTo(o2.getMandant());
		if (result == 0) {
			result = o1.getBuckr().compareTo(o2.getBuckr());
			if (result == 0) {
				// A non-null table name sorts before a null one, and two null names count as equal
				// and fall through to the field name.
				if (o1.getTabname() != null)
					result = o2.getTabname() != null ? o1.getTabname().compareTo(o2.getTabname()) : -1;
				else if (o2.getTabname() != null)
					result = 1;
				
				if (result == 0)
					result = o1.getFieldname().compareTo(o2.getFieldname());
			}
		}
		return result;
	}

	/**
	 * getter
	 */
	synchronized public static AnlTabFeldDefComparator getInstance() {
		// Because the method is synchronized on the class, concurrent first calls still create
		// only one instance.
		if (instance == null) {
			instance = new AnlTabFeldDefComparator();
		}
		return instance;
	}
}
