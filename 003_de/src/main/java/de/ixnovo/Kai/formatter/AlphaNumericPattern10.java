/*
 * Alphanumeric pattern with no check digit and no incrementing; validation checks the length
 * against the key item and compares the range bounds lexicographically.
 */
package de.ixnovo.Kai.formatter;

import de.ixnovo.DataItems.B2DataElementKeyItem;

public class AlphaNumericPattern10 extends AbstractPattern {
	
	protected AlphaNumericPattern10() {
		
		item=new B2DataElementKeyItem(10,'X',' ',2,true);
		name="zehn Zeichen, keine Prüfziffer";
		invNumRange[0]="0000000001";
		invNumRange[1]="ZZZZZZZZZZ";

	}
}
