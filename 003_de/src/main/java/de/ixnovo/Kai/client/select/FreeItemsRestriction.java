package de.ixnovo.Kai.client.select;

import de.ixnovo.Kai.data.DtaFreeItem;
import de.ixnovo.Kai.freeItems.FreeItem;

/**
 * One filter condition on a free item, holding up to two comparison values and two restriction
 * strings.
 */
public class FreeItemsRestriction {

	public String restriction;
	public DtaFreeItem dtaFreeItem;
	public FreeItem value1;
	public FreeItem value2;
	public String restriction2;

	/**
	 * Ermitteln der Bezeichnung. Hierbei wird auch ein führendes und ein
	 * abschließendes '*' aus der Bezeichnung eliminiert.
	 * 
	 * @param fi
	 * @return FeldBezeichnung
	 */
	public String getBezeichnung(FreeItem fi) {
		// Throws if fi or its label is null. Surrounding blanks are trimmed before the '*' check,
		// so " *Name* " becomes "Name".
		String feldBez = fi.getBezeichnung().trim();
		if (feldBez.startsWith("*")) {
			// Only one '*' is removed at each end: "**A**" becomes "*A*", and "*" becomes "".
			feldBez = feldBez.substring(1);
		}
		if (feldBez.endsWith("*")) {
			feldBez = feldBez.substring(0, feldBez.length() - 1);
		}
		return feldBez;
	}

}
