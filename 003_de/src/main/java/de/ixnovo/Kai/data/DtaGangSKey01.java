/*
 * Defines a secondary key shape that pairs abikey with gebaeude, etage and raum instead of gangnr.
 * It has no CacheableData accessors, so its public fields are set and read directly.
 */
package de.ixnovo.Kai.data;

import de.ixnovo.DataItems.B2DataElementKeyItem;
import de.ixnovo.DataItems.B3DataGroupItem;

public class DtaGangSKey01 extends B3DataGroupItem {

	public DtaAbiStammPKey abikey = new DtaAbiStammPKey();
	public B2DataElementKeyItem gebaeude = new B2DataElementKeyItem(10);
	public B2DataElementKeyItem etage = new B2DataElementKeyItem(4);
	public B2DataElementKeyItem raum = new B2DataElementKeyItem(6);
	
	public DtaGangSKey01() {
		super();
		registerItems(true);
	}
	
}
