/*
 * Orders a mixed list of Mandant and Buchungskreis objects so each Buchungskreis falls under its
 * Mandant: both map to a signature made of the Mandant padded by padRight to width 3, followed by
 * a four-character Buckr part.
 */
package de.ixnovo.Kai.shared.comparator;

import de.ixnovo.Kai.Methods;
import de.ixnovo.Kai.pojo.Buchungskreis;
import de.ixnovo.Kai.pojo.Mandant;

import java.io.Serializable;
import java.util.Comparator;

public class MandantBuckrComparator implements Comparator<Serializable> {
	
	private static MandantBuckrComparator instance;

	private MandantBuckrComparator() {
		super();
	}
	
	private String createSignature(Object o) {
		StringBuilder sb = new StringBuilder(7);
		
		if (o instanceof Mandant) {
			// Four spaces fill the Buckr part, e.g. a Buckr part "1000" follows them because a
			// space is below '1'; any other type yields an empty signature and sorts first.
			sb.append(Methods.padRight(((Mandant)o).getMandant(), 3)).append("    ");
		} else if (o instanceof Buchungskreis) {
			sb.append(Methods.padRight(((Buchungskreis)o).getMandant(), 3)).append(Methods.padRight(((Buchungskreis)o).getBuckr(), 4));
		}
		
		return sb.toString();
	}

	@Override
	public int compare(Serializable o1, Serializable o2) {
		if (o1 == null)
			return -1;
		if (o2 == null)
			return 1;

		return createSignature(o1).compareTo(createSignature(o2));
	}

	/**
	 * getter
	 */
	synchronized public static MandantBuckrComparator getInstance() {
		if (instance == null) {
			instance = new MandantBuckrComparator();
		}
		return instance;
	}

}
