/*
 * Orders label types by Mandant, label type, Buckr and Id. A missing Mandant or Buckr places an
 * entry after one that has it; label type and Id are compared directly and must be present.
 */
package de.ixnovo.Kai.shared.comparator;

import de.ixnovo.Kai.pojo.EtikettenTyp;

import java.util.Comparator;

public class EtikettenTypComparator implements Comparator<EtikettenTyp> {

	/**
	 * instance
	 */
	private static EtikettenTypComparator instance;

	private EtikettenTypComparator() {
		super();
	}

	@Override
	public int compare(EtikettenTyp o1, EtikettenTyp o2) {
		int result = 0;

		if (o1 == null)
			return -1;
		if (o2 == null)
			return 1;

		if (o1.getMandant() != null && o2.getMandant() == null)
			return -1;
		if (o2.getMandant() != null && o1.getMandant() == null)
			return 1;
		// Reached only when both or neither Mandant is set, so the o2 test suffices; both null
		// keeps result at 0.
		if (o2.getMandant() != null && o2.getMandant() != null)
			result = o1.getMandant().compareTo(o2.getMandant());
		if (result == 0) {
			result = o1.getEtityp().compareTo(o2.getEtityp());
			if (result == 0) {
				if (o1.getBuckr() != null && o2.getBuckr() == null)
					return -1;
				if (o2.getBuckr() != null && o1.getBuckr() == null)
					return 1;
				// Same rule for Buckr: "1000" against null already returned -1 above, and both
				// null leaves the Id to decide.
				if (o2.getBuckr() != null && o2.getBuckr() != null)
					result = o1.getBuckr().compareTo(o2.getBuckr());
				if (result == 0)
					result = o1.getId().compareTo(o2.getId());
			}
		}
		return result;
	}

	/**
	 * getter
	 */
	synchronized public static EtikettenTypComparator getInstance() {
		if (instance == null) {
			instance = new EtikettenTypComparator();
		}
		return instance;
	}
}
