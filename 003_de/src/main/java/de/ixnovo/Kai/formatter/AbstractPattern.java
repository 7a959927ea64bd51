package de.ixnovo.Kai.formatter;

import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.DataItems.B2DataElementKeyItem;
import de.ixnovo.Kai.Methods;

/**
 * Parent class for all formatters. Every subclass needs to have a B2DataElementKeyItem as
 * it's first part.
 *
 */
public abstract class AbstractPattern implements IInvNumFormatter {

	/**
	 * Two slots: [0] is the lowest valid number, [1] the highest; a null [1] leaves the range open
	 * upwards in isInNumRange.
	 */
	protected String[] invNumRange=new String[2];
	/**
	 * the resulting formatter
	 */
	protected B2DataElementKeyItem item=null;
	protected String name;
	protected String lastError;
					
	public synchronized String formatOutput(String in) {
		
		try {
			//nicht "automatisch hochzählen" bei entsprechenden Nummern
			if (canIncrement() && in.indexOf('.')!=-1) {
				return in;
			}
			
			item.fromExternalString(in);
			return item.toString();
		} catch(Exception e) {
			B2Protocol.getInstance().error(e);
			return in;
		}

	}

	public synchronized String parseInput(String in) {
		
		// Empty input or input with a '.' is returned as typed; only plain numbers are normalised
		// by the key item.
		if (in.length()>0 && in.indexOf('.')==-1) {
			item.fromExternalString(in);
			return item.toExternalString();
		} else {
			//falls noch Punkt enthalten ist
			return in;
		}
	}
	
	public String getName() {
		return name;
	}

	public int getSize() {
		return item.extLen();
	}

	public boolean canIncrement() {
		return false;
	}

	@Override
	public long getDifference(String invNr1, String invNr2) {
		return 0;
	}

	public boolean hasCheckSum() {
		return false;
	}
	
	public String[] getInvNrRange() {
		return invNumRange;
	}

	/**
	 * Check, if value is in the range given by invNr ([0] - from, [1] - to).
	 * 
	 * @param invNr
	 * @param value
	 * @return
	 */
	protected boolean isInNumRange(String[] invNr, String value) {

		// With no lower bound, no value counts as in range.
		if (invNr[0]==null) {
			return false;
		}
		
		if (invNr[1]==null) {
			// Plain String comparison, so this only matches numeric order when both sides have the
			// same length and padding.
			return value.compareTo(invNr[0])>=0;
		} else {
			return value.compareTo(invNr[0])>=0 && value.compareTo(invNr[1])<=0;
		}
	}
	
	
	/**
	 * Check, if inv number is valid.
	 * 
	 * @param invNr
	 * @return
	 */
	public boolean isValidInvNr(String invNr) {

		lastError=null;

		// A number below the range is first moved up by one, but only for formatters that can
		// increment; if incrementing fails, the original value is checked instead.
		if (invNr.compareTo(invNumRange[0])<0 && canIncrement()) {
			
			//Nummern unterhalb des Bereichs werden hochgezählt
			try {
				invNr=incrementNumber(invNr);
			} catch(Exception e) {
				B2Protocol.getInstance().error(e);
			}
		}

		if (invNr.trim().length()==0) {
			
			lastError="Inventarnummer erforderlich.";

		} else {
			
			// The trimmed length must equal the key's external length exactly, so short unpadded
			// input fails here.
			if (invNr.trim().length()!=item.extLen()) {
				lastError="Inventarnummer muss "+item.extLen()+"stellig sein.";
			} else {
				// A template number is accepted even when it lies outside the configured range.
				if (!isInNumRange(invNumRange, invNr) && !Methods.isInTemplateRange(invNr)) {
					lastError="Ungültige Inventarnummer.";
				}
			}
		}
		
		return lastError==null;
	}

	public String getLastError() {
		// Reading the error clears it, so a second call returns null.
		String s=lastError;
		lastError=null;
		return s;
	}

	@Override
	public String incrementNumber(String invNr) {
		throw new RuntimeException("NOT IMPLEMENTED: incrementNumber");
	}

	@Override
	public String calcCheckSum(String invNr) {
		throw new RuntimeException("NOT IMPLEMENTED: calcCheckSum");
	}


}
