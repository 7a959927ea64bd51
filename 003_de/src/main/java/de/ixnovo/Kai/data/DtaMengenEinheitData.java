/*
 * Data group with one 100-wide string item, registered through registerItems(true); its trimmed
 * text is what DtaMengenEinheit.toString returns.
 */
package de.ixnovo.Kai.data;

import de.ixnovo.DataItems.B2DataElementStringItem;
import de.ixnovo.DataItems.B3DataGroupItem;

public class DtaMengenEinheitData extends B3DataGroupItem {

	public B2DataElementStringItem bezeichnung = new B2DataElementStringItem(100);
	
	public DtaMengenEinheitData()
	{
		super();
		registerItems(true);
	}
	
}
