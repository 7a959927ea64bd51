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
 * -.hhjahr (Haushaltsjahr) NumX 0004 Index: 004/004 Zeichen: 004/017
 * 
 * 
 */

@SuppressWarnings("serial")
public class DtaAnlStatPKey extends de.ixnovo.DataItems.B2DataGroupItem {
	/**
	 * This key embeds the full asset primary key, so any change to DtaAnlPKey also changes this
	 * key.
	 */
	public DtaAnlPKey anlPKey = new DtaAnlPKey();
	
	/**
	 * The year comes after the asset key, so the statistic rows for one asset are grouped
	 * together.
	 */
	public de.ixnovo.DataItems.B2DataElementKeyItem hhjahr = new de.ixnovo.DataItems.B2DataElementKeyItem(
			4, (char) 0x39, (char) 0x30, 2, true, false); 
	
	public DtaAnlStatPKey()
	{
		// anlPKey is registered before hhjahr, which makes it the leading part of the key.
		registerItem(anlPKey);
		registerItem(hhjahr, false, "HHJahr");
	}

}
