/*
 * Two 3-wide key items, mandant and haushalt, registered under the names Mandant and HAUHAL;
 * DtaAnlPKey and DtaAnlSKey01 register this group first, so it leads those keys.
 */
package de.ixnovo.kirp.data;

/**
 *  Mandant und Haushaltsnummer
 */

@SuppressWarnings("serial")
public class DtaManHH3 extends de.ixnovo.DataItems.B2DataGroupItem {
	
	public de.ixnovo.DataItems.B2DataElementKeyItem mandant = new de.ixnovo.DataItems.B2DataElementKeyItem(
			3);

	public de.ixnovo.DataItems.B2DataElementKeyItem haushalt = new de.ixnovo.DataItems.B2DataElementKeyItem(
			3);

	/**
	 * constructor
	 */
	public DtaManHH3() {
		registerItem(mandant, false, "Mandant");
		registerItem(haushalt, false, "HAUHAL");
	}/* end constuctor */
	
	/**
	 * Joins both parts with no separator; if each renders at its full width of 3, the result has
	 * six characters, with haushalt starting at index 3.
	 */
	@Override
	public String toString() {
		return (mandant.toString() + haushalt.toString());
	}
}
