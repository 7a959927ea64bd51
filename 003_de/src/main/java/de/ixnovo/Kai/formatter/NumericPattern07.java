/*
 * Seven-digit incrementing variant; only the key item, name and range differ from the ten-digit
 * parent.
 */
package de.ixnovo.Kai.formatter;

import de.ixnovo.DataItems.B2DataElementKeyItem;

public class NumericPattern07 extends NumericPattern10 {
	
	protected NumericPattern07() {
		
		item=new B2DataElementKeyItem(7,'9','0',1,true);
		name="sieben Ziffern, keine Prüfziffer";
		invNumRange[0]="0000001";
		invNumRange[1]="9799999";

	}
}
