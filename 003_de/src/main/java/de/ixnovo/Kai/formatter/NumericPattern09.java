/*
 * Nine-digit incrementing variant; only the key item, name and range differ from the ten-digit
 * parent.
 */
package de.ixnovo.Kai.formatter;

import de.ixnovo.DataItems.B2DataElementKeyItem;

public class NumericPattern09 extends NumericPattern10 {
	
	protected NumericPattern09() {
		
		item=new B2DataElementKeyItem(9,'9','0',1,true);
		name="neun Ziffern, keine Prüfziffer";
		invNumRange[0]="000000001";
		invNumRange[1]="979999999";

	}

}
