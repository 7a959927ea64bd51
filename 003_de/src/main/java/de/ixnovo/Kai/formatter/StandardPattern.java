/*
 * Ten-digit inventory number whose last digit must equal B2Utils.modulo11 of the first nine.
 * Validation cuts anything from a dot onward, runs the superclass length and range checks, and
 * then tests the check digit unless the number lies in the template range. Incrementing and the
 * difference work on the first nine digits only, and incrementing recomputes the check digit.
 */
package de.ixnovo.Kai.formatter;

import de.ixnovo.Basics.B2Convert;
import de.ixnovo.Basics.B2Utils;
import de.ixnovo.DataItems.B2DataElementKeyItem;
import de.ixnovo.Kai.Methods;

/**
 * Prüfziffer wird geprüft.
 * 
 */
public class StandardPattern extends AbstractPattern {

	protected StandardPattern() {

		item = new B2DataElementKeyItem(10, '9', '0', 1, true);
		name = "Standard-Inventarnummer";

		invNumRange[0] = "0000000019";
		invNumRange[1] = "9799999999";
	}

	public boolean isValidInvNr(String invNr) {

		int idx = invNr.indexOf('.');
		// A number starting with a dot is accepted without any further check.
		if (idx == 0) {
			return true;
		} else if (idx>0) {
			return isValidInvNr(B2Convert.fill(invNr.substring(0,idx),item.extLen(),'0'));
		} else {

			try {

				// The check-digit test runs only after the superclass checks pass and only outside
				// the template range.
				if (super.isValidInvNr(invNr) && !isInTemplateRange(invNr) && !B2Utils.modulo11(invNr.substring(0, 9)).equals(invNr.substring(9, 10))) {
					lastError = "Ungültige Inventarnummer.";
				}

			} catch (Exception e) {
				lastError = "Ungültige Inventarnummer.";
			}

			return lastError == null;
		}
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
	
	public String incrementNumber(String invNr) throws NumberFormatException {

		B2DataElementKeyItem key = (B2DataElementKeyItem) item.clone();
		if (invNr == null || invNr.length() == 0)
			invNr = "0000000000";

		// For example, with "0000000019" the first nine digits give 1, plus one gives "2", and the
		// modulo11 digit of "2" is appended.
		String s = "" + (Long.valueOf(invNr.substring(0, key.extLen() - 1)) + 1);

		try {
			key.fromExternalString(s + B2Utils.modulo11(s));
		} catch (Exception e) {
			throw new NumberFormatException(e.getMessage());
		}

		return key.toString();
	}

	public boolean hasCheckSum() {
		return true;
	}
	
	public String calcCheckSum(String invNr) {
		if (invNr == null || invNr.length() == 0)
			invNr = "0000000000";

		// Any existing last character is dropped and replaced by the computed check digit.
		String s = invNr.substring(0, item.extLen() - 1);

		return s + B2Utils.modulo11(s);
	}
	
	@Override
	public long getDifference(String invNr1, String invNr2) {
		long nr1=Long.valueOf(invNr1.substring(0,item.extLen()-1));
		long nr2=Long.valueOf(invNr2.substring(0,item.extLen()-1));
		return Math.abs(nr2-nr1)+1;
	}

}
