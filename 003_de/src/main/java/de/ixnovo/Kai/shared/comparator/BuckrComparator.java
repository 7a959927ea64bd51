/*
 * Orders Buchungskreis entries by Mandant and, among equal Mandanten, by Buckr; a null first
 * argument sorts first and the single instance is obtained through getInstance.
 */
package de.ixnovo.Kai.shared.comparator;

import de.ixnovo.Kai.pojo.Buchungskreis;

import java.util.Comparator;

/**
 * Sortiert hierarchisch nach Mandant, Buckr.<br>
 *
 */
public class BuckrComparator implements Comparator<Buchungskreis> {

	private static BuckrComparator instance;

	private BuckrComparator() {
		super();
	}

	@Override
	public int compare(Buchungskreis o1, Buchungskreis o2) {
		if (o1 == null)
			return -1;
		if (o2 == null)
			return 1;

		// Buckr is consulted only when Mandant ties, e.g. the same Mandant with Buckr "1000"
		// against "2000" gives a negative result.
		int result = o1.getMandant().compareTo(o2.getMandant());
		if (result == 0) {
			result = o1.getBuckr().compareTo(o2.getBuckr());
		}
		return result;
	}

	/**
	 * getter
	 */
	synchronized public static BuckrComparator getInstance() {
		if (instance == null) {
			instance = new BuckrComparator();
		}
		return instance;
	}
}
