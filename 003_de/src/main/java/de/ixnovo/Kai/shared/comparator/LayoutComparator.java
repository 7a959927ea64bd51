/*
 * Orders layout definitions by one string built from the key's layout, userid and haushalt values.
 * Unlike the other comparators it has a public constructor and is Serializable.
 */
package de.ixnovo.Kai.shared.comparator;

import de.ixnovo.Kai.data.DtaLayoutDef;

import java.io.Serializable;
import java.util.Comparator;

public class LayoutComparator implements Comparator<DtaLayoutDef>, Serializable {

	private static final long serialVersionUID = 1L;

	@Override
	public int compare(DtaLayoutDef o1, DtaLayoutDef o2) {
		String c1;
		String c2;
		
		if (o1 == null && o2 == null)
			return 0;
		if (o1 == o2)
			return 0;
		if (o1 == null)
			return -1;
		if (o2 == null)
			return 1;
		
		// The three parts are joined without a separator and compared as one string.
		c1 = o1.pKey.layout.toString() + o1.pKey.userid.toString() + o1.pKey.manHH.haushalt.toString();
		c2 = o2.pKey.layout.toString() + o2.pKey.userid.toString() + o2.pKey.manHH.haushalt.toString();
		return c1.compareTo(c2);
	}

}
