/*
 * Orders label layouts by Mandant, label type, layout, Buckr and Id. Mandant and Buckr may be
 * null: an entry that has one sorts before an entry that lacks it, while label type, layout and Id
 * are compared directly and must be set.
 */
package de.ixnovo.Kai.shared.comparator;

import de.ixnovo.Kai.pojo.EtikettenLayout;

import java.util.Comparator;

public class EtikettenLayoutComparator implements Comparator<EtikettenLayout> {

	/**
	 * instance
	 */
	private static EtikettenLayoutComparator instance;

	private EtikettenLayoutComparator() {
		super();
	}

	@Override
	public int compare(EtikettenLayout o1, EtikettenLayout o2) {
		int result = 0;

		if (o1 == null)
			return -1;
		if (o2 == null)
			return 1;

		// A layout with a Mandant precedes one without; e.g. Mandant "001" against null returns
		// -1.
		if (o1.getMandant() != null && o2.getMandant() == null)
			return -1;
		if (o2.getMandant() != null && o1.getMandant() == null)
			return 1;
		// Past the two checks above, either both or neither Mandant is set, so testing o2 decides;
		// with both null, result stays 0 and the label type takes over.
		if (o2.getMandant() != null && o2.getMandant() != null)
			result = o1.getMandant().compareTo(o2.getMandant());
		if (result == 0) {
			result = o1.getEtityp().compareTo(o2.getEtityp());
			if (result == 0) {
				result = o1.getEtilay().compareTo(o2.getEtilay());
				if (result == 0) {
					if (o1.getBuckr() != null && o2.getBuckr() == null)
						return -1;
					if (o2.getBuckr() != null && o1.getBuckr() == null)
						return 1;
					if (o2.getBuckr() != null && o2.getBuckr() != null)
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
	synchronized public static EtikettenLayoutComparator getInstance() {
		if (instance == null) {
			instance = new EtikettenLayoutComparator();
		}
		return instance;
	}
}
