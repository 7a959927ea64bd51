/*
 * Key group of a 3-wide mandant and a 50-wide userID, registered with registerItems(false) and
 * without CacheableData accessors.
 */
package de.ixnovo.Kai.data;

import de.ixnovo.DataItems.B2DataElementKeyItem;
import de.ixnovo.DataItems.B3DataGroupItem;

public class DtaMandantSKey01 extends B3DataGroupItem {
	public B2DataElementKeyItem mandant = new B2DataElementKeyItem(3);
	public B2DataElementKeyItem userID = new B2DataElementKeyItem(50);
	
	public DtaMandantSKey01()
	{
		super();
		registerItems(false);
	}
}
