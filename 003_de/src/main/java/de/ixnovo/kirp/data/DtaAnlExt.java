/*
 * Describes one flat record as a group of fixed-width element items of four kinds (key, string,
 * date and decimal), each built with its width and, for some, extra formatting arguments. The
 * constructor hands each field to the inherited registerItem in the same order as the
 * declarations, always with false and never with a column name. The B3DataGroupItem base therefore
 * receives the fields as one ordered sequence. The key classes in this package extend
 * B2DataGroupItem and nest DtaManHH3, but this record carries hauhal, betrie, sackon and identi as
 * plain fields of its own.
 */
package de.ixnovo.kirp.data;

/**
 * No serialVersionUID is declared, so if the base type is serializable, Java derives one from the
 * class structure, and adding, removing or renaming a field changes it.
 */
@SuppressWarnings("serial")
public class DtaAnlExt extends de.ixnovo.DataItems.B3DataGroupItem {
	/**
	 * First field of the record, with width 1. Like most key items here, it uses the one-argument
	 * key constructor and passes no further settings.
	 */
	public de.ixnovo.DataItems.B2DataElementKeyItem status = new de.ixnovo.DataItems.B2DataElementKeyItem(1);
	public de.ixnovo.DataItems.B2DataElementKeyItem fir = new de.ixnovo.DataItems.B2DataElementKeyItem(3);
	public de.ixnovo.DataItems.B2DataElementKeyItem sa = new de.ixnovo.DataItems.B2DataElementKeyItem(2);
	/**
	 * Width 3, the same as DtaManHH3.haushalt, which the key classes register under the name
	 * HAUHAL.
	 */
	public de.ixnovo.DataItems.B2DataElementKeyItem hauhal = new de.ixnovo.DataItems.B2DataElementKeyItem(3);
	/**
	 * betrie, sackon and identi repeat the widths 5, 7 and 5 of the same-named fields in
	 * DtaAnlPKey, but here they use the one-argument constructor instead of the six-argument form
	 * those keys use.
	 */
	public de.ixnovo.DataItems.B2DataElementKeyItem betrie = new de.ixnovo.DataItems.B2DataElementKeyItem(5);
	public de.ixnovo.DataItems.B2DataElementKeyItem sackon = new de.ixnovo.DataItems.B2DataElementKeyItem(7);
	public de.ixnovo.DataItems.B2DataElementKeyItem identi = new de.ixnovo.DataItems.B2DataElementKeyItem(5);
	public de.ixnovo.DataItems.B2DataElementKeyItem us = new de.ixnovo.DataItems.B2DataElementKeyItem(2);
	public de.ixnovo.DataItems.B2DataElementKeyItem fg = new de.ixnovo.DataItems.B2DataElementKeyItem(4);
	public de.ixnovo.DataItems.B2DataElementKeyItem gue = new de.ixnovo.DataItems.B2DataElementKeyItem(8);
	/**
	 * The widths registered before this field add up to 1+3+2+3+5+7+5+2+4+8 = 40. If the group
	 * lays fields end to end in registration order, as the offsets in DtaAnlSKey01's header do,
	 * this filler starts at 40, strnum at 78 and fillerb at 81.
	 */
	public de.ixnovo.DataItems.B2DataElementStringItem fillera = new de.ixnovo.DataItems.B2DataElementStringItem(38);
	public de.ixnovo.DataItems.B2DataElementKeyItem strnum = new de.ixnovo.DataItems.B2DataElementKeyItem(3);
	public de.ixnovo.DataItems.B2DataElementStringItem fillerb = new de.ixnovo.DataItems.B2DataElementStringItem(16);
	/**
	 * Width 30, matching the anlbez string item that DtaAnlSKey01 registers as ANLBEZ; bemer1 to
	 * bemer3 below are three equal 60-wide strings.
	 */
	public de.ixnovo.DataItems.B2DataElementStringItem anlbez = new de.ixnovo.DataItems.B2DataElementStringItem(30);
	public de.ixnovo.DataItems.B2DataElementStringItem bemer1 = new de.ixnovo.DataItems.B2DataElementStringItem(60);
	public de.ixnovo.DataItems.B2DataElementStringItem bemer2 = new de.ixnovo.DataItems.B2DataElementStringItem(60);
	public de.ixnovo.DataItems.B2DataElementStringItem bemer3 = new de.ixnovo.DataItems.B2DataElementStringItem(60);
	/**
	 * A string item here, while DtaAnlSKey01 declares objnum as a key item of the same width 10;
	 * objnum2 to objnum5 further down are further 10-wide strings.
	 */
	public de.ixnovo.DataItems.B2DataElementStringItem objnum = new de.ixnovo.DataItems.B2DataElementStringItem(10);
	public de.ixnovo.DataItems.B2DataElementKeyItem asl = new de.ixnovo.DataItems.B2DataElementKeyItem(1);
	/**
	 * Same arguments as the six-argument key items such as kosste, plus a seventh, true;
	 * DtaAnlSKey01 also declares its aufnum with width 8, but through the one-argument form.
	 */
	public de.ixnovo.DataItems.B2DataElementKeyItem aufnum = new de.ixnovo.DataItems.B2DataElementKeyItem(
			8, (char) 0x39, (char) 0x30, 1, true, false, true);
	public de.ixnovo.DataItems.B2DataElementKeyItem menein = new de.ixnovo.DataItems.B2DataElementKeyItem(3);
	/**
	 * Every date item in the record takes the single argument 4, shared by ansdat, absdat, inbedat
	 * and bucdat.
	 */
	public de.ixnovo.DataItems.B2DataElementDateItem ansdat = new de.ixnovo.DataItems.B2DataElementDateItem(4);
	public de.ixnovo.DataItems.B2DataElementDateItem absdat = new de.ixnovo.DataItems.B2DataElementDateItem(4);
	public de.ixnovo.DataItems.B2DataElementStringItem ort = new de.ixnovo.DataItems.B2DataElementStringItem(18);
	public de.ixnovo.DataItems.B2DataElementStringItem dim = new de.ixnovo.DataItems.B2DataElementStringItem(18);
	public de.ixnovo.DataItems.B2DataElementDateItem inbedat = new de.ixnovo.DataItems.B2DataElementDateItem(4);
	/**
	 * Apart from BilPro, the only mixed-case field name in this class; Java names are
	 * case-sensitive, so callers must spell it exactly as written.
	 */
	public de.ixnovo.DataItems.B2DataElementStringItem AltId = new de.ixnovo.DataItems.B2DataElementStringItem(20);
	/**
	 * Width 4 in the six-argument form with 1 as the fourth argument, whereas DtaAnlSKey01.kosste
	 * passes 2 there. The same form with 1 is used by sparte, vor, kalzisl and the bil, kal, tei
	 * and ver counters ending in afa, rata or wbi.
	 */
	public de.ixnovo.DataItems.B2DataElementKeyItem kosste = new de.ixnovo.DataItems.B2DataElementKeyItem(
			4, (char) 0x39, (char) 0x30, 1, true, false);
	/**
	 * The bil fields from bilafa to bilwbi and the kal fields from kalafa to kalwbi have identical
	 * arguments pair by pair: afa width 2, rata width 1, nd as decimal (3, 0, 0), bru width 1 and
	 * wbi width 3.
	 */
	public de.ixnovo.DataItems.B2DataElementKeyItem bilafa = new de.ixnovo.DataItems.B2DataElementKeyItem(
			2, (char) 0x39, (char) 0x30, 1, true, false);
	public de.ixnovo.DataItems.B2DataElementKeyItem bilrata = new de.ixnovo.DataItems.B2DataElementKeyItem(
			1, (char) 0x39, (char) 0x30, 1, true, false);
	/**
	 * Three-argument decimal form (3, 0, 0) with no trailing flags, unlike the amount and percent
	 * decimals that add true and false. bilndm, kalndm, stend and stendm use the same short
	 * three-argument form.
	 */
	public de.ixnovo.DataItems.B2DataElementDecimalItem bilnd = new de.ixnovo.DataItems.B2DataElementDecimalItem(
			3, 0, 0);
	public de.ixnovo.DataItems.B2DataElementKeyItem bilbru = new de.ixnovo.DataItems.B2DataElementKeyItem(1);
	public de.ixnovo.DataItems.B2DataElementKeyItem bilwbi = new de.ixnovo.DataItems.B2DataElementKeyItem(
			3, (char) 0x39, (char) 0x30, 1, true, false);
	public de.ixnovo.DataItems.B2DataElementKeyItem kalafa = new de.ixnovo.DataItems.B2DataElementKeyItem(
			2, (char) 0x39, (char) 0x30, 1, true, false);
	public de.ixnovo.DataItems.B2DataElementKeyItem kalrata = new de.ixnovo.DataItems.B2DataElementKeyItem(
			1, (char) 0x39, (char) 0x30, 1, true, false);
	public de.ixnovo.DataItems.B2DataElementDecimalItem kalnd = new de.ixnovo.DataItems.B2DataElementDecimalItem(
			3, 0, 0);
	public de.ixnovo.DataItems.B2DataElementKeyItem kalbru = new de.ixnovo.DataItems.B2DataElementKeyItem(1);
	public de.ixnovo.DataItems.B2DataElementKeyItem kalwbi = new de.ixnovo.DataItems.B2DataElementKeyItem(
			3, (char) 0x39, (char) 0x30, 1, true, false);
	/**
	 * kalzisl uses the six-argument form, while kalzive, declared next, passes only its width 1.
	 */
	public de.ixnovo.DataItems.B2DataElementKeyItem kalzisl = new de.ixnovo.DataItems.B2DataElementKeyItem(
			1, (char) 0x39, (char) 0x30, 1, true, false);
	public de.ixnovo.DataItems.B2DataElementKeyItem kalzive = new de.ixnovo.DataItems.B2DataElementKeyItem(1);
	public de.ixnovo.DataItems.B2DataElementKeyItem anspzei = new de.ixnovo.DataItems.B2DataElementKeyItem(3);
	public de.ixnovo.DataItems.B2DataElementKeyItem teiafa = new de.ixnovo.DataItems.B2DataElementKeyItem(
			2, (char) 0x39, (char) 0x30, 1, true, false);
	public de.ixnovo.DataItems.B2DataElementKeyItem teiwbi = new de.ixnovo.DataItems.B2DataElementKeyItem(
			3, (char) 0x39, (char) 0x30, 1, true, false);
	/**
	 * Decimal (12, 2, 0, true, false), the shape shared by abteiwe, the four abvewe fields and
	 * betra1 to betra12.
	 */
	public de.ixnovo.DataItems.B2DataElementDecimalItem abkalwe = new de.ixnovo.DataItems.B2DataElementDecimalItem(
			12, 2, 0, true, false);
	public de.ixnovo.DataItems.B2DataElementDecimalItem abteiwe = new de.ixnovo.DataItems.B2DataElementDecimalItem(
			12, 2, 0, true, false);
	public de.ixnovo.DataItems.B2DataElementStringItem teiwnu = new de.ixnovo.DataItems.B2DataElementStringItem(20);
	/**
	 * Decimal (5, 2, 0, true, false), shared with kalpro; stepro later differs in its third
	 * argument and adds a sixth one.
	 */
	public de.ixnovo.DataItems.B2DataElementDecimalItem BilPro = new de.ixnovo.DataItems.B2DataElementDecimalItem(
			5, 2, 0, true, false);
	public de.ixnovo.DataItems.B2DataElementDecimalItem kalpro = new de.ixnovo.DataItems.B2DataElementDecimalItem(
			5, 2, 0, true, false);
	public de.ixnovo.DataItems.B2DataElementKeyItem sparte = new de.ixnovo.DataItems.B2DataElementKeyItem(
			4, (char) 0x39, (char) 0x30, 1, true, false);
	/**
	 * verafa, verwbi, verges, abvewe and verpool repeat four times with the suffixes 1 to 4. Each
	 * block is declared and registered in the same five-field order, with identical arguments at
	 * each position.
	 */
	public de.ixnovo.DataItems.B2DataElementKeyItem verafa1 = new de.ixnovo.DataItems.B2DataElementKeyItem(
			2, (char) 0x39, (char) 0x30, 1, true, false);
	public de.ixnovo.DataItems.B2DataElementKeyItem verwbi1 = new de.ixnovo.DataItems.B2DataElementKeyItem(
			3, (char) 0x39, (char) 0x30, 1, true, false);
	/**
	 * A plain 2-wide key item, placed between the six-argument verwbi1 and the decimal abvewe1.
	 */
	public de.ixnovo.DataItems.B2DataElementKeyItem verges1 = new de.ixnovo.DataItems.B2DataElementKeyItem(2);
	public de.ixnovo.DataItems.B2DataElementDecimalItem abvewe1 = new de.ixnovo.DataItems.B2DataElementDecimalItem(
			12, 2, 0, true, false);
	public de.ixnovo.DataItems.B2DataElementStringItem verpool1 = new de.ixnovo.DataItems.B2DataElementStringItem(10);
	public de.ixnovo.DataItems.B2DataElementKeyItem verafa2 = new de.ixnovo.DataItems.B2DataElementKeyItem(
			2, (char) 0x39, (char) 0x30, 1, true, false);
	public de.ixnovo.DataItems.B2DataElementKeyItem verwbi2 = new de.ixnovo.DataItems.B2DataElementKeyItem(
			3, (char) 0x39, (char) 0x30, 1, true, false);
	public de.ixnovo.DataItems.B2DataElementKeyItem verges2 = new de.ixnovo.DataItems.B2DataElementKeyItem(2);
	public de.ixnovo.DataItems.B2DataElementDecimalItem abvewe2 = new de.ixnovo.DataItems.B2DataElementDecimalItem(
			12, 2, 0, true, false);
	public de.ixnovo.DataItems.B2DataElementStringItem verpool2 = new de.ixnovo.DataItems.B2DataElementStringItem(10);
	public de.ixnovo.DataItems.B2DataElementKeyItem verafa3 = new de.ixnovo.DataItems.B2DataElementKeyItem(
			2, (char) 0x39, (char) 0x30, 1, true, false);
	public de.ixnovo.DataItems.B2DataElementKeyItem verwbi3 = new de.ixnovo.DataItems.B2DataElementKeyItem(
			3, (char) 0x39, (char) 0x30, 1, true, false);
	public de.ixnovo.DataItems.B2DataElementKeyItem verges3 = new de.ixnovo.DataItems.B2DataElementKeyItem(2);
	public de.ixnovo.DataItems.B2DataElementDecimalItem abvewe3 = new de.ixnovo.DataItems.B2DataElementDecimalItem(
			12, 2, 0, true, false);
	public de.ixnovo.DataItems.B2DataElementStringItem verpool3 = new de.ixnovo.DataItems.B2DataElementStringItem(10);
	public de.ixnovo.DataItems.B2DataElementKeyItem verafa4 = new de.ixnovo.DataItems.B2DataElementKeyItem(
			2, (char) 0x39, (char) 0x30, 1, true, false);
	public de.ixnovo.DataItems.B2DataElementKeyItem verwbi4 = new de.ixnovo.DataItems.B2DataElementKeyItem(
			3, (char) 0x39, (char) 0x30, 1, true, false);
	public de.ixnovo.DataItems.B2DataElementKeyItem verges4 = new de.ixnovo.DataItems.B2DataElementKeyItem(2);
	public de.ixnovo.DataItems.B2DataElementDecimalItem abvewe4 = new de.ixnovo.DataItems.B2DataElementDecimalItem(
			12, 2, 0, true, false);
	public de.ixnovo.DataItems.B2DataElementStringItem verpool4 = new de.ixnovo.DataItems.B2DataElementStringItem(10);
	/**
	 * Decimal (10, 3, 0, true, false), shared by jahmen, kummen and menge.
	 */
	public de.ixnovo.DataItems.B2DataElementDecimalItem leimen = new de.ixnovo.DataItems.B2DataElementDecimalItem(
			10, 3, 0, true, false);
	public de.ixnovo.DataItems.B2DataElementDecimalItem jahmen = new de.ixnovo.DataItems.B2DataElementDecimalItem(
			10, 3, 0, true, false);
	public de.ixnovo.DataItems.B2DataElementDecimalItem kummen = new de.ixnovo.DataItems.B2DataElementDecimalItem(
			10, 3, 0, true, false);
	/**
	 * nrx, belnum, buctex, vor, bucdat, journa and verken form a run of mixed kinds; only vor uses
	 * the six-argument key form.
	 */
	public de.ixnovo.DataItems.B2DataElementKeyItem nrx = new de.ixnovo.DataItems.B2DataElementKeyItem(2);
	public de.ixnovo.DataItems.B2DataElementKeyItem belnum = new de.ixnovo.DataItems.B2DataElementKeyItem(6);
	public de.ixnovo.DataItems.B2DataElementStringItem buctex = new de.ixnovo.DataItems.B2DataElementStringItem(30);
	public de.ixnovo.DataItems.B2DataElementKeyItem vor = new de.ixnovo.DataItems.B2DataElementKeyItem(
			3, (char) 0x39, (char) 0x30, 1, true, false);
	public de.ixnovo.DataItems.B2DataElementDateItem bucdat = new de.ixnovo.DataItems.B2DataElementDateItem(4);
	public de.ixnovo.DataItems.B2DataElementKeyItem journa = new de.ixnovo.DataItems.B2DataElementKeyItem(2);
	public de.ixnovo.DataItems.B2DataElementKeyItem verken = new de.ixnovo.DataItems.B2DataElementKeyItem(1);
	/**
	 * betra1 to betra4 are declared here, betra5 to betra8 after objnum5 and betra9 to betra12
	 * after stepro. Because registration follows declaration order, the numbered amounts are not
	 * adjacent in the registered sequence.
	 */
	public de.ixnovo.DataItems.B2DataElementDecimalItem betra1 = new de.ixnovo.DataItems.B2DataElementDecimalItem(
			12, 2, 0, true, false);
	public de.ixnovo.DataItems.B2DataElementDecimalItem betra2 = new de.ixnovo.DataItems.B2DataElementDecimalItem(
			12, 2, 0, true, false);
	public de.ixnovo.DataItems.B2DataElementDecimalItem betra3 = new de.ixnovo.DataItems.B2DataElementDecimalItem(
			12, 2, 0, true, false);
	public de.ixnovo.DataItems.B2DataElementDecimalItem betra4 = new de.ixnovo.DataItems.B2DataElementDecimalItem(
			12, 2, 0, true, false);
	public de.ixnovo.DataItems.B2DataElementDecimalItem menge = new de.ixnovo.DataItems.B2DataElementDecimalItem(
			10, 3, 0, true, false);
	/**
	 * sta8000, sta8010 and sta6400 are one-wide key items; sta6458 and sta64st later have the same
	 * shape.
	 */
	public de.ixnovo.DataItems.B2DataElementKeyItem sta8000 = new de.ixnovo.DataItems.B2DataElementKeyItem(1);
	public de.ixnovo.DataItems.B2DataElementKeyItem sta8010 = new de.ixnovo.DataItems.B2DataElementKeyItem(1);
	public de.ixnovo.DataItems.B2DataElementKeyItem sta6400 = new de.ixnovo.DataItems.B2DataElementKeyItem(1);
	/**
	 * prostu1 to prostu5 are 3-wide strings here, but 3-wide key items in DtaAnlSKey01.
	 */
	public de.ixnovo.DataItems.B2DataElementStringItem prostu1 = new de.ixnovo.DataItems.B2DataElementStringItem(3);
	public de.ixnovo.DataItems.B2DataElementStringItem prostu2 = new de.ixnovo.DataItems.B2DataElementStringItem(3);
	public de.ixnovo.DataItems.B2DataElementStringItem prostu3 = new de.ixnovo.DataItems.B2DataElementStringItem(3);
	public de.ixnovo.DataItems.B2DataElementStringItem prostu4 = new de.ixnovo.DataItems.B2DataElementStringItem(3);
	public de.ixnovo.DataItems.B2DataElementStringItem prostu5 = new de.ixnovo.DataItems.B2DataElementStringItem(3);
	public de.ixnovo.DataItems.B2DataElementDecimalItem bilndm = new de.ixnovo.DataItems.B2DataElementDecimalItem(
			2, 0, 0);
	public de.ixnovo.DataItems.B2DataElementDecimalItem kalndm = new de.ixnovo.DataItems.B2DataElementDecimalItem(
			2, 0, 0);
	/**
	 * langtex0 to langtex9 are ten strings of width 72, 720 characters together.
	 */
	public de.ixnovo.DataItems.B2DataElementStringItem langtex0 = new de.ixnovo.DataItems.B2DataElementStringItem(72);
	public de.ixnovo.DataItems.B2DataElementStringItem langtex1 = new de.ixnovo.DataItems.B2DataElementStringItem(72);
	public de.ixnovo.DataItems.B2DataElementStringItem langtex2 = new de.ixnovo.DataItems.B2DataElementStringItem(72);
	public de.ixnovo.DataItems.B2DataElementStringItem langtex3 = new de.ixnovo.DataItems.B2DataElementStringItem(72);
	public de.ixnovo.DataItems.B2DataElementStringItem langtex4 = new de.ixnovo.DataItems.B2DataElementStringItem(72);
	public de.ixnovo.DataItems.B2DataElementStringItem langtex5 = new de.ixnovo.DataItems.B2DataElementStringItem(72);
	public de.ixnovo.DataItems.B2DataElementStringItem langtex6 = new de.ixnovo.DataItems.B2DataElementStringItem(72);
	public de.ixnovo.DataItems.B2DataElementStringItem langtex7 = new de.ixnovo.DataItems.B2DataElementStringItem(72);
	public de.ixnovo.DataItems.B2DataElementStringItem langtex8 = new de.ixnovo.DataItems.B2DataElementStringItem(72);
	public de.ixnovo.DataItems.B2DataElementStringItem langtex9 = new de.ixnovo.DataItems.B2DataElementStringItem(72);
	public de.ixnovo.DataItems.B2DataElementKeyItem medart = new de.ixnovo.DataItems.B2DataElementKeyItem(2);
	public de.ixnovo.DataItems.B2DataElementKeyItem matart = new de.ixnovo.DataItems.B2DataElementKeyItem(2);
	public de.ixnovo.DataItems.B2DataElementStringItem objnum2 = new de.ixnovo.DataItems.B2DataElementStringItem(10);
	public de.ixnovo.DataItems.B2DataElementStringItem objnum3 = new de.ixnovo.DataItems.B2DataElementStringItem(10);
	public de.ixnovo.DataItems.B2DataElementStringItem objnum4 = new de.ixnovo.DataItems.B2DataElementStringItem(10);
	public de.ixnovo.DataItems.B2DataElementStringItem objnum5 = new de.ixnovo.DataItems.B2DataElementStringItem(10);
	public de.ixnovo.DataItems.B2DataElementDecimalItem betra5 = new de.ixnovo.DataItems.B2DataElementDecimalItem(
			12, 2, 0, true, false);
	public de.ixnovo.DataItems.B2DataElementDecimalItem betra6 = new de.ixnovo.DataItems.B2DataElementDecimalItem(
			12, 2, 0, true, false);
	public de.ixnovo.DataItems.B2DataElementDecimalItem betra7 = new de.ixnovo.DataItems.B2DataElementDecimalItem(
			12, 2, 0, true, false);
	public de.ixnovo.DataItems.B2DataElementDecimalItem betra8 = new de.ixnovo.DataItems.B2DataElementDecimalItem(
			12, 2, 0, true, false);
	public de.ixnovo.DataItems.B2DataElementKeyItem sta6458 = new de.ixnovo.DataItems.B2DataElementKeyItem(1);
	public de.ixnovo.DataItems.B2DataElementKeyItem aufueb = new de.ixnovo.DataItems.B2DataElementKeyItem(1);
	public de.ixnovo.DataItems.B2DataElementStringItem wirgut1 = new de.ixnovo.DataItems.B2DataElementStringItem(10);
	public de.ixnovo.DataItems.B2DataElementStringItem wirgut2 = new de.ixnovo.DataItems.B2DataElementStringItem(10);
	public de.ixnovo.DataItems.B2DataElementStringItem wirgut3 = new de.ixnovo.DataItems.B2DataElementStringItem(10);
	public de.ixnovo.DataItems.B2DataElementStringItem wirgut4 = new de.ixnovo.DataItems.B2DataElementStringItem(10);
	public de.ixnovo.DataItems.B2DataElementStringItem wirgut5 = new de.ixnovo.DataItems.B2DataElementStringItem(10);
	public de.ixnovo.DataItems.B2DataElementStringItem betbuc = new de.ixnovo.DataItems.B2DataElementStringItem(5);
	/**
	 * steafa and sterata use the one-argument form, unlike bilafa, kalafa, bilrata and kalrata,
	 * which have the same widths but use the six-argument form.
	 */
	public de.ixnovo.DataItems.B2DataElementKeyItem steafa = new de.ixnovo.DataItems.B2DataElementKeyItem(2);
	public de.ixnovo.DataItems.B2DataElementKeyItem sterata = new de.ixnovo.DataItems.B2DataElementKeyItem(1);
	public de.ixnovo.DataItems.B2DataElementDecimalItem stend = new de.ixnovo.DataItems.B2DataElementDecimalItem(
			3, 0, 0);
	public de.ixnovo.DataItems.B2DataElementDecimalItem stendm = new de.ixnovo.DataItems.B2DataElementDecimalItem(
			2, 0, 0);
	public de.ixnovo.DataItems.B2DataElementKeyItem stebru = new de.ixnovo.DataItems.B2DataElementKeyItem(1);
	/**
	 * Decimal (5, 2, 1, true, false, false): the third argument is 1 and a sixth is added, where
	 * BilPro and kalpro pass (5, 2, 0, true, false).
	 */
	public de.ixnovo.DataItems.B2DataElementDecimalItem stepro = new de.ixnovo.DataItems.B2DataElementDecimalItem(
			5, 2, 1, true, false, false);
	public de.ixnovo.DataItems.B2DataElementDecimalItem betra9 = new de.ixnovo.DataItems.B2DataElementDecimalItem(
			12, 2, 0, true, false);
	public de.ixnovo.DataItems.B2DataElementDecimalItem betra10 = new de.ixnovo.DataItems.B2DataElementDecimalItem(
			12, 2, 0, true, false);
	public de.ixnovo.DataItems.B2DataElementDecimalItem betra11 = new de.ixnovo.DataItems.B2DataElementDecimalItem(
			12, 2, 0, true, false);
	public de.ixnovo.DataItems.B2DataElementDecimalItem betra12 = new de.ixnovo.DataItems.B2DataElementDecimalItem(
			12, 2, 0, true, false);
	/**
	 * Last declared and last registered field; a new field only becomes part of the group when it
	 * is also passed to registerItem in the constructor.
	 */
	public de.ixnovo.DataItems.B2DataElementKeyItem sta64st = new de.ixnovo.DataItems.B2DataElementKeyItem(1);

	/**
	 * constructor
	 */
	public DtaAnlExt() {
		// Registers every field with false and no name, in declaration order, whereas the key
		// classes in this package pass a column name such as "BETRIE". Moving a call here moves
		// that field within the group's sequence, while reordering the declarations alone does
		// not.
		registerItem(status, false);
		registerItem(fir, false);
		registerItem(sa, false);
		registerItem(hauhal, false);
		registerItem(betrie, false);
		registerItem(sackon, false);
		registerItem(identi, false);
		registerItem(us, false);
		registerItem(fg, false);
		registerItem(gue, false);
		// Filler items are registered like data fields, so they keep their place in the sequence
		// between gue and strnum.
		registerItem(fillera, false);
		registerItem(strnum, false);
		registerItem(fillerb, false);
		registerItem(anlbez, false);
		registerItem(bemer1, false);
		registerItem(bemer2, false);
		registerItem(bemer3, false);
		registerItem(objnum, false);
		registerItem(asl, false);
		registerItem(aufnum, false);
		registerItem(menein, false);
		registerItem(ansdat, false);
		registerItem(absdat, false);
		registerItem(ort, false);
		registerItem(dim, false);
		registerItem(inbedat, false);
		registerItem(AltId, false);
		registerItem(kosste, false);
		registerItem(bilafa, false);
		registerItem(bilrata, false);
		registerItem(bilnd, false);
		registerItem(bilbru, false);
		registerItem(bilwbi, false);
		registerItem(kalafa, false);
		registerItem(kalrata, false);
		registerItem(kalnd, false);
		registerItem(kalbru, false);
		registerItem(kalwbi, false);
		registerItem(kalzisl, false);
		registerItem(kalzive, false);
		registerItem(anspzei, false);
		registerItem(teiafa, false);
		registerItem(teiwbi, false);
		registerItem(abkalwe, false);
		registerItem(abteiwe, false);
		registerItem(teiwnu, false);
		registerItem(BilPro, false);
		registerItem(kalpro, false);
		registerItem(sparte, false);
		// Each of the four ver blocks is registered as a unit of five before the next suffix
		// starts.
		registerItem(verafa1, false);
		registerItem(verwbi1, false);
		registerItem(verges1, false);
		registerItem(abvewe1, false);
		registerItem(verpool1, false);
		registerItem(verafa2, false);
		registerItem(verwbi2, false);
		registerItem(verges2, false);
		registerItem(abvewe2, false);
		registerItem(verpool2, false);
		registerItem(verafa3, false);
		registerItem(verwbi3, false);
		registerItem(verges3, false);
		registerItem(abvewe3, false);
		registerItem(verpool3, false);
		registerItem(verafa4, false);
		registerItem(verwbi4, false);
		registerItem(verges4, false);
		registerItem(abvewe4, false);
		registerItem(verpool4, false);
		registerItem(leimen, false);
		registerItem(jahmen, false);
		registerItem(kummen, false);
		registerItem(nrx, false);
		registerItem(belnum, false);
		registerItem(buctex, false);
		registerItem(vor, false);
		registerItem(bucdat, false);
		registerItem(journa, false);
		registerItem(verken, false);
		// Only betra1 to betra4 are registered here; menge and the sta items follow before the
		// next betra group.
		registerItem(betra1, false);
		registerItem(betra2, false);
		registerItem(betra3, false);
		registerItem(betra4, false);
		registerItem(menge, false);
		registerItem(sta8000, false);
		registerItem(sta8010, false);
		registerItem(sta6400, false);
		registerItem(prostu1, false);
		registerItem(prostu2, false);
		registerItem(prostu3, false);
		registerItem(prostu4, false);
		registerItem(prostu5, false);
		registerItem(bilndm, false);
		registerItem(kalndm, false);
		registerItem(langtex0, false);
		registerItem(langtex1, false);
		registerItem(langtex2, false);
		registerItem(langtex3, false);
		registerItem(langtex4, false);
		registerItem(langtex5, false);
		registerItem(langtex6, false);
		registerItem(langtex7, false);
		registerItem(langtex8, false);
		registerItem(langtex9, false);
		registerItem(medart, false);
		registerItem(matart, false);
		registerItem(objnum2, false);
		registerItem(objnum3, false);
		registerItem(objnum4, false);
		registerItem(objnum5, false);
		// betra5 to betra8 follow objnum5 in the registered order.
		registerItem(betra5, false);
		registerItem(betra6, false);
		registerItem(betra7, false);
		registerItem(betra8, false);
		registerItem(sta6458, false);
		registerItem(aufueb, false);
		registerItem(wirgut1, false);
		registerItem(wirgut2, false);
		registerItem(wirgut3, false);
		registerItem(wirgut4, false);
		registerItem(wirgut5, false);
		registerItem(betbuc, false);
		registerItem(steafa, false);
		registerItem(sterata, false);
		registerItem(stend, false);
		registerItem(stendm, false);
		registerItem(stebru, false);
		registerItem(stepro, false);
		// betra9 to betra12 come after stepro, just before sta64st.
		registerItem(betra9, false);
		registerItem(betra10, false);
		registerItem(betra11, false);
		registerItem(betra12, false);
		// The final call; with nothing registered after it, sta64st ends the group's sequence.
		registerItem(sta64st, false);
	}/* end constructor */

}/* end class */
