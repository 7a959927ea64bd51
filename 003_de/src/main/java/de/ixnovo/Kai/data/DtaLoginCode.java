/*
 * Group holding one string item of width 59, which the constructor passes on through
 * registerItems().
 */
package de.ixnovo.Kai.data;

import de.ixnovo.DataItems.B2DataElementStringItem;
import de.ixnovo.DataItems.B3DataGroupItem;

public class DtaLoginCode extends B3DataGroupItem {

	public B2DataElementStringItem loginCode = new B2DataElementStringItem(59);
	
	public DtaLoginCode()
	{
		super();
		registerItems();
	}
}
