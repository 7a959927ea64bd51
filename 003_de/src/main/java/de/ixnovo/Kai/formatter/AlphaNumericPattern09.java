/*
 * Nine-character alphanumeric variant: after the superclass constructor runs, this one overwrites
 * the key item, name and range.
 */
package de.ixnovo.Kai.formatter;

import de.ixnovo.DataItems.B2DataElementKeyItem;

public class AlphaNumericPattern09 extends AlphaNumericPattern10 {
	
	protected AlphaNumericPattern09() {
		
		item=new B2DataElementKeyItem(9,'X',' ',2,true);
		name="neun Zeichen, keine Prüfziffer";
		invNumRange[0]="000000001";
		invNumRange[1]="ZZZZZZZZZ";

	}

}
