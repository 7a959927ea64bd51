/*
 * Defines a secondary key shape with only manKey and name, leaving out the type levels of
 * DtaFreeItemPKey. It defines no CacheableData accessors.
 */
package de.ixnovo.Kai.data;

import de.ixnovo.DataItems.B2DataElementKeyItem;
import de.ixnovo.DataItems.B3DataGroupItem;

public class DtaFreeItemSKey01 extends B3DataGroupItem {

	public DtaMandantPKey manKey = new DtaMandantPKey();
	public B2DataElementKeyItem name = new B2DataElementKeyItem(8);
	
	public DtaFreeItemSKey01() {
		super();
		registerItems(true);
	}
	
}
