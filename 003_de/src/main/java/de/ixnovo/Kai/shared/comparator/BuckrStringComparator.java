/*
 * Orders Buchungskreis strings so that blank entries come first and the rest follow in natural
 * string order.
 */
package de.ixnovo.Kai.shared.comparator;

import java.util.Comparator;

/**
 * Die Buchungskreisliste fuer den Benutzer muss leere Eintraege nach vorn setzen.
 *
 */
public class BuckrStringComparator implements Comparator<String> {

	private static BuckrStringComparator instance;

	private BuckrStringComparator() {
		super();
	}

	@Override
	public int compare(String o1, String o2) {
		// Both arguments must be non-null because trim is called; "  " against "1000" returns -1,
		// while two blanks or two non-blanks fall through to compareTo.
		if (o1.trim().isEmpty() && !o2.trim().isEmpty())
			return -1;
		if (!o1.trim().isEmpty() && o2.trim().isEmpty())
			return 1;

		return o1.compareTo(o2);
	}

	/**
	 * getter
	 */
	synchronized public static BuckrStringComparator getInstance() {
		if (instance == null) {
			instance = new BuckrStringComparator();
		}
		return instance;
	}
}
