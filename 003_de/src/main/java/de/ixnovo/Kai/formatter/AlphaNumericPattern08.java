/*
 * Eight-character alphanumeric variant: the inherited constructor runs first, then this one
 * replaces the key item, name and range.
 */
package de.ixnovo.Kai.formatter;

import de.ixnovo.DataItems.B2DataElementKeyItem;

public class AlphaNumericPattern08 extends AlphaNumericPattern10 {
	
	protected AlphaNumericPattern08() {
		
		item=new B2DataElementKeyItem(8,'X',' ',2,true);
		name="acht Zeichen, keine Prüfziffer";
		invNumRange[0]="00000001";
		invNumRange[1]="ZZZZZZZZ";

	}
}
