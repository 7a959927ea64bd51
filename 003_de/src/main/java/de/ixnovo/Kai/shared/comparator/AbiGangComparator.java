/*
 * Orders AbiGang records by Mandant, then Abinummer, Gangnr, Buckr and Id, each key consulted only
 * when all earlier keys tie; every key is compared with its own compareTo, so none may be null.
 * The one instance comes from the synchronized getInstance.
 */
package de.ixnovo.Kai.shared.comparator;

import de.ixnovo.Kai.pojo.AbiGang;

import java.util.Comparator;

/**
 * Sortiert hierarchisch nach Mandant, Abinummer, Gangnr, Buckr, Id.<br>
 *
 */
public class AbiGangComparator implements Comparator<AbiGang> {

	private static AbiGangComparator instance;

	private AbiGangComparator() {
		super();
	}

	@Override
	public int compare(AbiGang o1, AbiGang o2) {
		// A null first argument sorts before the other element.
		if (o1 == null)
			return -1;
		if (o2 == null)
			return 1;

		int result = o1.getMandant().compareTo(o2.getMandant());
		if (result == 0) {
			result = o1.getAbinummer().compareTo(o2.getAbinummer());
			if (result == 0) {
				result = o1.getGangnr().compareTo(o2.getGangnr());
				if (result == 0) {
					result = o1.getBuckr().compareTo(o2.getBuckr());
					if (result == 0)
						result = o1.getId().compareTo(o2.getId());
				}
			}
		}
		return result;
	}

	/**
	 * getter
	 */
	synchronized public static AbiGangComparator getInstance() {
		if (instance == null) {
			instance = new AbiGangComparator();
		}
		return instance;
	}
}
