package de.ixnovo.Kai.formatter;

import de.ixnovo.DataItems.IFormatter;

/**
 * Formatter for inventory numbers; implementations keep the last validation error and hand it out
 * once through getLastError.
 */
public interface IInvNumFormatter extends IFormatter {

	/**
	 * Name is used in GUI.
	 * 
	 * @return
	 */
	public String getName();

	/**
	 * Can GUI increment inventory number?
	 * 
	 * @return
	 */
	public boolean canIncrement();

	/**
	 * Increment inventory number.
	 * 
	 * @param invNr
	 * @return
	 */
	public String incrementNumber(String invNr);

	/**
	 * Does inventory number have a check sum?
	 * 
	 * @return
	 */
	public boolean hasCheckSum();

	/**
	 * Calc the check sum of an inventory number.
	 * @param invNr
	 * @return
	 */
	public String calcCheckSum(String invNr);

	/**
	 * Range of valid inventory numbers.
	 * 
	 * [0] - from
	 * [1] - to
	 * @return
	 */
	public String[] getInvNrRange();

	/**
	 * Check, if invNr is valid.
	 * 
	 * @param invNr
	 * @return
	 */
	public boolean isValidInvNr(String invNr); 

	/**
	 * Strings with error message or null.
	 * 
	 * @return
	 */
	public String getLastError();

	/**
	 * Difference between inv nr1 und inv nr2.
	 * 
	 * @param invNr1
	 * @param invNr2
	 * @return
	 */
	public long getDifference(String invNr1, String invNr2);
	
}
