/*
 * Holds the same two items as DtaMandantSKey01, but once registerItems(false) has run, the mandant
 * item gets its database field name set explicitly to "mandant".
 */
package de.ixnovo.Kai.data;

import de.ixnovo.DataItems.B2DataElementKeyItem;
import de.ixnovo.DataItems.B3DataGroupItem;

public class DtaMandantSKey02 extends B3DataGroupItem {
	public B2DataElementKeyItem mandant = new B2DataElementKeyItem(3);
	public B2DataElementKeyItem userID = new B2DataElementKeyItem(50);
	
	public DtaMandantSKey02()
	{
		super();
		registerItems(false);
		mandant.setDbFieldName("mandant");
	}
}
