package de.ixnovo.kirp.data;

/**
 *  Secondary Key
 * 
 * -.betrie (Betrieb) NumX 0005 Index: 001/001 Zeichen: 005/000
 * 
 * -.sackon (Sachvermoegenskonto) NumX 0007 Index: 002/002 Zeichen: 007/005
 * 
 * -.sparte (Sparte) NumX 0004 Index: 003/003 Zeichen: 004/012
 * 
 * -.kosste (Kostenstelle) NumX 0004 Index: 004/004 Zeichen: 004/016
 * 
 * -.ansjahr (Anschaffungsjahr) NumX 0004 Index: 005/005 Zeichen: 004/020
 * 
 * -.objnum (Objektnummer) StrX 0010 Index: 006/006 Zeichen: 010/024
 * 
 * -.prostu1 (Prod.Stufe 1) StrX 0003 Index: 007/007 Zeichen: 003/034
 * 
 * 
 * -.prostu2 (Prod.Stufe 2) StrX 0003 Index: 008/008 Zeichen: 003/037
 * 
 * 
 * -.prostu3 (Prod.Stufe 3) StrX 0003 Index: 009/009 Zeichen: 003/040
 * 
 * 
 * -.prostu4 (Prod.Stufe 4) StrX 0003 Index: 010/010 Zeichen: 003/043
 * 
 * 
 * -.prostu5 (Prod.Stufe 5) StrX 0003 Index: 011/011 Zeichen: 003/046
 * 
 * 
 * -.asl (Anschaffungsart) NumX 0001 Index: 012/012 Zeichen: 001/049
 * 
 * -.aufnum (Auftrag) NumX 0008 Index: 013/013 Zeichen: 008/050
 * 
 * -.anlbez (Objektbezeichnung) StrX 0030 Index: 014/014 Zeichen: 030/058
 * 
 * -.identi (ident-oder Inv-Nr) NumX 0005 Index: 015/015 Zeichen: 005/088
 * 
 * 
 */
@SuppressWarnings("serial")
public class DtaAnlSKey01 extends de.ixnovo.DataItems.B2DataGroupItem {
	
	/** Managment */
	public DtaManHH3 manHH = new DtaManHH3();

	public de.ixnovo.DataItems.B2DataElementKeyItem betrie = new de.ixnovo.DataItems.B2DataElementKeyItem(
			5, (char) 0x58, (char) 0x30, 2, true, false);

	public de.ixnovo.DataItems.B2DataElementKeyItem sackon = new de.ixnovo.DataItems.B2DataElementKeyItem(
			7, (char) 0x58, (char) 0x30, 2, true, false);

	/**
	 * sparte and kosste use the '9' to '0' range, while betrie and sackon use the 'X' to '0'
	 * range.
	 */
	public de.ixnovo.DataItems.B2DataElementKeyItem sparte = new de.ixnovo.DataItems.B2DataElementKeyItem(
			4, (char) 0x39, (char) 0x30, 2, true, false);

	public de.ixnovo.DataItems.B2DataElementKeyItem kosste = new de.ixnovo.DataItems.B2DataElementKeyItem(
			4, (char) 0x39, (char) 0x30, 2, true, false);
	
	/**
	 * The only field here with 0 as its fourth argument. It is registered under the column name
	 * "AnschaffungsDatum" rather than a name matching the field.
	 */
	public de.ixnovo.DataItems.B2DataElementKeyItem ansjahr = new de.ixnovo.DataItems.B2DataElementKeyItem(
			   4, (char) 0x39, (char) 0x30, 0, true, false);	

	/**
	 * A key element of width 10, whereas objnum in DtaAnlExt is a plain string element of the same
	 * width.
	 */
	public de.ixnovo.DataItems.B2DataElementKeyItem objnum = new de.ixnovo.DataItems.B2DataElementKeyItem(10);

	public de.ixnovo.DataItems.B2DataElementKeyItem prostu1 = new de.ixnovo.DataItems.B2DataElementKeyItem(3);

	public de.ixnovo.DataItems.B2DataElementKeyItem prostu2 = new de.ixnovo.DataItems.B2DataElementKeyItem(3);

	public de.ixnovo.DataItems.B2DataElementKeyItem prostu3 = new de.ixnovo.DataItems.B2DataElementKeyItem(3);

	public de.ixnovo.DataItems.B2DataElementKeyItem prostu4 = new de.ixnovo.DataItems.B2DataElementKeyItem(3);

	public de.ixnovo.DataItems.B2DataElementKeyItem prostu5 = new de.ixnovo.DataItems.B2DataElementKeyItem(3);

	public de.ixnovo.DataItems.B2DataElementKeyItem asl = new de.ixnovo.DataItems.B2DataElementKeyItem(1);

	public de.ixnovo.DataItems.B2DataElementKeyItem aufnum = new de.ixnovo.DataItems.B2DataElementKeyItem(
			8);

	/**
	 * anlbez is a string element inside this key, unlike its neighbouring key elements. Its width
	 * of 30 matches the record field.
	 */
	public de.ixnovo.DataItems.B2DataElementStringItem anlbez = new de.ixnovo.DataItems.B2DataElementStringItem(
			30);

	/**
	 * identi comes last, so entries with equal leading parts are ordered by identi. Its definition
	 * matches identi in DtaAnlPKey.
	 */
	public de.ixnovo.DataItems.B2DataElementKeyItem identi = new de.ixnovo.DataItems.B2DataElementKeyItem(
			5, (char) 0x58, (char) 0x30, 1, true, false);

	/**
	 * constructor
	 */
	public DtaAnlSKey01() {
		// The registration order gives the key order shown in the class comment: manHH first, then
		// betrie through identi.
		registerItem(manHH);
		registerItem(betrie, false, "BETRIE");
		registerItem(sackon, false, "SACKON");
		registerItem(sparte, false, "SPARTE");
		registerItem(kosste, false, "KOSSTE");
		// The column name differs from the field name ansjahr, so anything looking the field up by
		// name has to use "AnschaffungsDatum".
		registerItem(ansjahr, false, "AnschaffungsDatum");
		registerItem(objnum, false, "OBJNUM");
		registerItem(prostu1, false, "PROSTU1");
		registerItem(prostu2, false, "PROSTU2");
		registerItem(prostu3, false, "PROSTU3");
		registerItem(prostu4, false, "PROSTU4");
		registerItem(prostu5, false, "PROSTU5");
		registerItem(asl, false, "ASL");
		registerItem(aufnum, false, "AUFNUM");
		registerItem(anlbez, false, "ANLBEZ");
		registerItem(identi, false, "IDENTI");
	}/* end constuctor */
	
}
