/*
 * Orders Rubrik objects by position, putting unset positions last, and breaks ties by the rubrik
 * value.
 */
package de.ixnovo.Kai.shared.comparator;

import de.ixnovo.Kai.pojo.Rubrik;

import java.util.Comparator;

public class RubrikComparator implements Comparator<Rubrik> {

	private static RubrikComparator instance;

	private RubrikComparator() {}

	@Override
	public int compare(Rubrik o1, Rubrik o2) {
		if( o1 == o2 )
			return 0;
		else if( o1 == null )
			return -1;
		else if( o2 == null )
			return 1;

		// A null or zero pos becomes Integer.MAX_VALUE, so positions 3, 0 and 1 sort as 1, 3, 0.
		Integer o1Pos = o1.getPos() != null && o1.getPos() != 0 ? o1.getPos() : Integer.MAX_VALUE;
		Integer o2Pos = o2.getPos() != null && o2.getPos() != 0 ? o2.getPos() : Integer.MAX_VALUE;

		int result = o1Pos.compareTo(o2Pos);
		// Two unset positions tie here and fall back to getRubrik.
		if( result == 0 )
			result = o1.getRubrik().compareTo(o2.getRubrik());

		return result;
	}

	public static synchronized RubrikComparator getInstance() {
		if( instance == null )
			instance = new RubrikComparator();
		return instance;
	}

}
