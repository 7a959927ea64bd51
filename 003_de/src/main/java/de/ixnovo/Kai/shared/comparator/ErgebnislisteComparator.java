/*
 * Orders result list entries by Mandant, Abinummer, Gangnr, Nummer, Buckr and Id, moving to the
 * next key only when all earlier keys tie, so Id decides between entries equal in every other
 * field. None of these keys may be null, as each is compared with its own compareTo.
 */
package de.ixnovo.Kai.shared.comparator;

import de.ixnovo.Kai.pojo.Ergebnisliste;

import java.util.Comparator;

/**
 * Sortiert hierarchisch nach Mandant, Abinummer, Gangnr, Nummer, Buckr, Id.<br>
 *
 */
public class ErgebnislisteComparator implements Comparator<Ergebnisliste> {

	/**
	 * Instanz
	 */
	private static ErgebnislisteComparator instance;

	private ErgebnislisteComparator() {
		super();
	}

	@Override
	public int compare(Ergebnisliste o1, Ergebnisliste o2) {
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
					result = o1.getNummer().compareTo(o2.getNummer());
					if (result == 0) {
						result = o1.getBuckr().compareTo(o2.getBuckr());
						if (result == 0) {
							result = o1.getId().compareTo(o2.getId());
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
	synchronized public static ErgebnislisteComparator getInstance() {
		// Lazily builds the one shared instance under the class lock.
		if (instance == null) {
			instance = new ErgebnislisteComparator();
		}
		return instance;
	}
}
