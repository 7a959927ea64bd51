package de.ixnovo.kirp.data;

/**
 * Primary Key
 * 
 * -.betrie (Betrieb) NumX 0005 Index: 001/001 Zeichen: 005/000
 * 
 * -.sackon (Sachvermoegenskonto) NumX 0007 Index: 002/002 Zeichen: 007/005
 * 
 * -.identi (ident-oder Inv-Nr) NumX 0005 Index: 003/003 Zeichen: 005/012
 * 
 * 
 */

@SuppressWarnings("serial")
public class DtaAnlPKey extends de.ixnovo.DataItems.B2DataGroupItem {
	/** Managment */
	public DtaManHH3 manHH = new DtaManHH3();

	/**
	 * The key's character range runs from 'X' (0x58) down to '0'. In the class comment this shows
	 * up as the NumX type.
	 */
	public de.ixnovo.DataItems.B2DataElementKeyItem betrie = new de.ixnovo.DataItems.B2DataElementKeyItem(
			5, (char) 0x58, (char) 0x30, 2, true, false);

	public de.ixnovo.DataItems.B2DataElementKeyItem sackon = new de.ixnovo.DataItems.B2DataElementKeyItem(
			7, (char) 0x58, (char) 0x30, 2, true, false);

	/**
	 * identi passes 1 as its fourth argument where betrie and sackon pass 2, so keep it as it is
	 * when copying key definitions.
	 */
	public de.ixnovo.DataItems.B2DataElementKeyItem identi = new de.ixnovo.DataItems.B2DataElementKeyItem(
			5, (char) 0x58, (char) 0x30, 1, true, false);
	/**
	 * constructor
	 */
	public DtaAnlPKey() {
		// The management group, holding mandant and haushalt, is registered first, so it forms the
		// leading part of the key ahead of betrie.
		registerItem(manHH);
		// The third argument is a column name. Keys in other classes that reuse these names must
		// refer to the same field.
		registerItem(betrie, false, "BETRIE");
		registerItem(sackon, false, "SACKON");
		registerItem(identi, false, "IDENTI");
	}/* end constuctor */

}/* end class */
