/*
 * Orders Bereich records by Mandant, Buckr, Orgeinheit, Bereich and finally Id, reaching each key
 * only when all earlier keys are equal; the keys are compared with their own compareTo and must
 * therefore be non-null.
 */
package de.ixnovo.Kai.shared.comparator;

import de.ixnovo.Kai.pojo.Bereich;

import java.util.Comparator;

/**
 * Sortiert hierarchisch nach Mandant, Buckr, Orgeinheit, Bereich, Id.<br>
 *
 */
public class BereichComparator implements Comparator<Bereich> {

	private static BereichComparator instance;

	private BereichComparator() {
		super();
	}

	@Override
	public int compare(Bereich o1, Bereich o2) {
		if (o1 == null)
			return -1;
		if (o2 == null)
			return 1;

		int result = o1.getMandant().compareTo(o2.getMandant());
		if (result == 0) {
			result = o1.getBuckr().compareTo(o2.getBuckr());
			if (result == 0) {
				result = o1.getOrgeinheit().compareTo(o2.getOrgeinheit());
				if (result == 0) {
					result = o1.getBereich().compareTo(o2.getBereich());
					if (result == 0) {
						result = o1.getId().compareTo(o2.getId());
					}
				}
			}
		}
		return result;
	}

	/**
	 * getter
	 */
	synchronized public static BereichComparator getInstance() {
		// Created on first use under the class lock, then shared by every caller.
		if (instance == null) {
			instance = new BereichComparator();
		}
		return instance;
	}
}
