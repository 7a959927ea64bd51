/*
 * Ten-digit numeric pattern with no check digit that supports incrementing. Before validation or
 * template lookup, input containing a dot is cut to its part before the dot and zero-filled to the
 * key length.
 */
package de.ixnovo.Kai.formatter;

import de.ixnovo.Basics.B2Convert;
import de.ixnovo.DataItems.B2DataElementKeyItem;
import de.ixnovo.Kai.Methods;

/**
 * zehn-stellige Inventarnummer mit geringer Prüfung der Inventarnummer.
 *
 */
public class NumericPattern10 extends AbstractPattern {
	
	protected NumericPattern10() {
		
		item=new B2DataElementKeyItem(10,'9','0',1,true);
		name="zehn Ziffern, keine Prüfziffer";
		invNumRange[0]="0000000001";
		invNumRange[1]="9799999999";

	}

	@Override
	public boolean isValidInvNr(String invNr) {
		
		// For example, "123.4" becomes "123" filled with '0' to the key length, and that value is
		// then validated.
		int idx=invNr.indexOf('.');
		if (idx>-1) {
			invNr=B2Convert.fill(invNr.substring(0,idx),item.extLen(),'0');
		}
				
		return super.isValidInvNr(invNr);
	}
	
	public boolean isInTemplateRange(String invNr) {
		
		int idx=invNr.indexOf('.');
		if (idx>-1) {
			invNr=B2Convert.fill(invNr.substring(0,idx),item.extLen(),'0');
		}

		return Methods.isInTemplateRange(invNr);
	}

	public boolean canIncrement() {
		return true;
	}
	
	@Override
	public String incrementNumber(String invNr) {
		B2DataElementKeyItem key=(B2DataElementKeyItem) item.clone();
		// Empty or null input is treated as zero, so the result is the key for 1.
		if (invNr==null || invNr.length()==0) 
			invNr="00";

		String s=""+(Long.valueOf(invNr.trim())+1);

		try {
			key.fromExternalString(s);
		} catch(Exception e) {
			throw new NumberFormatException(e.getMessage());
		}
		
		return key.toString();
	}

	@Override
	public long getDifference(String invNr1, String invNr2) {
		// Counts inclusively and ignores order: "0000000005" and "0000000003" give |3-5|+1 = 3.
		long nr1=Long.valueOf(invNr1.trim());
		long nr2=Long.valueOf(invNr2.trim());
		return Math.abs(nr2-nr1)+1;
	}


}
