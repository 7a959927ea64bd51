/*
 * Six-digit incrementing variant; only the key item, name and range differ from the ten-digit
 * parent.
 */
package de.ixnovo.Kai.formatter;

import de.ixnovo.DataItems.B2DataElementKeyItem;

public class NumericPattern06 extends NumericPattern10 {
	
	protected NumericPattern06() {
		
		item=new B2DataElementKeyItem(6,'9','0',1,true);
		name="sechs Ziffern, keine Prüfziffer";
		invNumRange[0]="000001";
		invNumRange[1]="979999";

	}
}
