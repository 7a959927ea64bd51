/*
 * Orders free fields by Rubrikpos, then Pos, then name. A null or zero position counts as
 * Integer.MAX_VALUE, so unpositioned fields trail all positioned ones.
 */
package de.ixnovo.Kai.shared.comparator;

import de.ixnovo.Kai.pojo.Freifeld;

import java.util.Comparator;

public class FreifeldComparator implements Comparator<Freifeld> {

	private static FreifeldComparator instance;

	private FreifeldComparator() {
		super();
	}

	@Override
	public int compare(Freifeld o1, Freifeld o2) {
		Integer o1RPos;
		Integer o2RPos;
		Integer o1Pos;
		Integer o2Pos;

		// The same reference, including two nulls, is equal.
		if (o1 == o2)
			return 0;
		if (o1 == null)
			return -1;
		if (o2 == null)
			return 1;

		// Example: Rubrikpos 0 against 3 becomes MAX_VALUE against 3, so the field at 3 sorts
		// first; two unpositioned fields tie and fall through to Pos.
		o1RPos = (o1.getRubrikpos() == null || o1.getRubrikpos() == 0 ? Integer.MAX_VALUE : o1.getRubrikpos());
		o2RPos = (o2.getRubrikpos() == null || o2.getRubrikpos() == 0 ? Integer.MAX_VALUE : o2.getRubrikpos());
		int result = o1RPos.compareTo(o2RPos);
		if (result == 0) {
			o1Pos = (o1.getPos() == null || o1.getPos() == 0 ? Integer.MAX_VALUE : o1.getPos());
			o2Pos = (o2.getPos() == null || o2.getPos() == 0 ? Integer.MAX_VALUE : o2.getPos());
			result = o1Pos.compareTo(o2Pos);
			if (result == 0) {
				result = o1.getName().compareTo(o2.getName());
			}
		}
		return result;
	}

	/**
	 * getter
	 */
	synchronized public static FreifeldComparator getInstance() {
		if (instance == null) {
			instance = new FreifeldComparator();
		}
		return instance;
	}
}
