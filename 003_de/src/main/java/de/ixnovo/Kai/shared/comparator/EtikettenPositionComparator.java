/*
 * Orders label positions by Mandant, label type and layout, then by X and Y position, then Buckr
 * and Id, so positions within one layout run by X first and Y second. All keys are compared with
 * their own compareTo and must be non-null.
 */
package de.ixnovo.Kai.shared.comparator;

import de.ixnovo.Kai.pojo.EtikettenPosition;

import java.util.Comparator;

public class EtikettenPositionComparator implements Comparator<EtikettenPosition> {

	/**
	 * instance
	 */
	private static EtikettenPositionComparator instance;

	private EtikettenPositionComparator() {
		super();
	}

	@Override
	public int compare(EtikettenPosition o1, EtikettenPosition o2) {
		if (o1 == null)
			return -1;
		if (o2 == null)
			return 1;

		int result = o1.getMandant().compareTo(o2.getMandant());
		if (result == 0) {
			result = o1.getEtityp().compareTo(o2.getEtityp());
			if (result == 0) {
				result = o1.getEtilay().compareTo(o2.getEtilay());
				if (result == 0) {
					// When the X positions differ, the Y position is never consulted.
					result = o1.getXpos().compareTo(o2.getXpos());
					if (result == 0) {
						result = o1.getYpos().compareTo(o2.getYpos());
						if (result == 0) {
							result = o1.getBuckr().compareTo(o2.getBuckr());
							if (result == 0)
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
	synchronized public static EtikettenPositionComparator getInstance() {
		if (instance == null) {
			instance = new EtikettenPositionComparator();
		}
		return instance;
	}
}
