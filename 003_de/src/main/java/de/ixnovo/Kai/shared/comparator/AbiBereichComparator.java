/*
 * Orders AbiBereich records by a fixed chain of keys, moving to the next key only when all earlier
 * ones are equal, so Id finally separates records that match everywhere else. Callers get the
 * single shared instance through getInstance, since the constructor is private. Only the Standort,
 * Orgeinheit, Bereich and type keys go through the null-tolerant string helper; the other keys are
 * compared with their own compareTo and must be non-null.
 */
package de.ixnovo.Kai.shared.comparator;

import de.ixnovo.Kai.pojo.AbiBereich;

import java.util.Comparator;

/**
 * Sortiert hierarchisch nach Mandant, Abinummer, Standort1-3, Orgeinheit,
 * Bereich, Haupttyp, Untertyp, Bernummer, Buckr, Id.<br>
 *
 */
public class AbiBereichComparator implements Comparator<AbiBereich> {

	private static AbiBereichComparator instance;

	private AbiBereichComparator() {
		super();
	}

	/**
	 * Null-tolerant string order: two nulls are equal and a null sorts before any string, e.g.
	 * null against "A" gives -1.
	 */
	private int compare(String o1, String o2) {
		if (o1 == null && o2 == null)
			return 0;
		if (o1 == null)
			return -1;
		if (o2 == null)
			return 1;
		return o1.compareTo(o2);
	}
	
	@Override
	public int compare(AbiBereich o1, AbiBereich o2) {
		if (o1 == null)
			return -1;
		if (o2 == null)
			return 1;

		int result = o1.getMandant().compareTo(o2.getMandant());
		if (result == 0) {
			result = o1.getAbinummer().compareTo(o2.getAbinummer());
			if (result == 0) {
				result = compare(o1.getStandort1(), o2.getStandort1());
				if (result == 0) {
					result = compare(o1.getStandort2(), o2.getStandort2());
					if (result == 0) {
						result = compare(o1.getStandort3(), o2.getStandort3());
						if (result == 0) {
							result = compare(o1.getOrgeinheit(), o2.getOrgeinheit());
							if (result == 0) {
								result = compare(o1.getBereich(), o2.getBereich());
								if (result == 0) {
									result = compare(o1.getHaupttyp(), o2.getHaupttyp());
									if (result == 0) {
										result = compare(o1.getUntertyp(), o2.getUntertyp());
										if (result == 0) {
											result = o1.getBernummer().compareTo(o2.getBernummer()); 
											if (result == 0) {
												result = o1.getBuckr().compareTo(o2.getBuckr());
												if (result == 0)
													result = o1.getId().compareTo(o2.getId());
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * getter
	 */
	synchronized public static AbiBereichComparator getInstance() {
		// Creates the instance lazily under the class lock, so concurrent first calls cannot build
		// two, and every later call gets the same object.
		if (instance == null) {
			instance = new AbiBereichComparator();
		}
		return instance;
	}
}
