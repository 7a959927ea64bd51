/*
 * Orders free field definitions by Pos, treating null or zero as Integer.MAX_VALUE so they come
 * last, then by name, then by Buckr.
 */
package de.ixnovo.Kai.shared.comparator;

import de.ixnovo.Kai.pojo.FreifeldDef;

import java.util.Comparator;

public class FreifeldDefComparator implements Comparator<FreifeldDef> {

	private static FreifeldDefComparator instance;

	private FreifeldDefComparator() {
		super();
	}

	@Override
	public int compare(FreifeldDef o1, FreifeldDef o2) {
		Integer o1Pos;
		Integer o2Pos;

		if (o1 == o2)
			return 0;
		if (o1 == null)
			return -1;
		if (o2 == null)
			return 1;

		o1Pos = (o1.getPos() == null || o1.getPos() == 0 ? Integer.MAX_VALUE : o1.getPos());
		o2Pos = (o2.getPos() == null || o2.getPos() == 0 ? Integer.MAX_VALUE : o2.getPos());
		int result = o1Pos.compareTo(o2Pos);
		if (result == 0) {
			result = o1.getName().compareTo(o2.getName());
			if (result == 0) {
				result = o1.getBuckr().compareTo(o2.getBuckr());
				// When Buckr differs, "0000" goes first regardless of plain string order; e.g. "
				// 100" against "0000" is negative by compareTo but becomes 1 here.
				if (result != 0) {
					if (o1.getBuckr().equals("0000"))
						result = -1;
					else if (o2.getBuckr().equals("0000"))
						result = 1;
				}
			}
		}
		return result;
	}

	/**
	 * getter
	 */
	synchronized public static FreifeldDefComparator getInstance() {
		if (instance == null) {
			instance = new FreifeldDefComparator();
		}
		return instance;
	}
}
