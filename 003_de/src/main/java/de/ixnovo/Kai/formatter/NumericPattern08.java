/*
 * Eight-digit incrementing variant; only the key item, name and range differ from the ten-digit
 * parent.
 */
package de.ixnovo.Kai.formatter;

import de.ixnovo.DataItems.B2DataElementKeyItem;

public class NumericPattern08 extends NumericPattern10 {
	
	protected NumericPattern08() {
		
		item=new B2DataElementKeyItem(8,'9','0',1,true);
		name="acht Ziffern, keine Prüfziffer";
		invNumRange[0]="00000001";
		invNumRange[1]="97999999";

	}
}
